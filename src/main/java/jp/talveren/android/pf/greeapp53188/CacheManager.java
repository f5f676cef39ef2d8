/*
 * Maps an image path and version to a file under the app's img directory, downloads missing images
 * into it, and keeps the access database in step so old files can be evicted. Callers check
 * existsCache, call createCache on a miss, then call touchCache. touchCache records the access
 * and, once more than 2000 entries are recorded, deletes the 100 least recently used files and
 * their rows. Every file lookup goes through getLocalCacheFile, which rejects any path whose
 * canonical form leaves the img directory.
 */
package jp.talveren.android.pf.greeapp53188;

import android.content.Context;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import net.talveren.asdk.api.GreePlatform;

public class CacheManager {
	
	public static final int MAX_NUMBER_OF_CACHE = 2000;
	
	public static final int NUMBER_OF_REMOVE_CACHE = 100;
	
	private CacheDatabase db;
	
	public CacheManager() {
		db = new CacheDatabase();
	}
	
	public boolean existsCache(String path, String version) {
		return getLocalCacheFile(path, version).exists();
	}

	public File getLocalCacheFile(String path, String version) {
		File localCacheFile = new File(URI.create(getLocalCachePath(path, version)));
		File baseDir = new File(URI.create(getLocalCacheBasePath()));
		try {
			String basePath = baseDir.getCanonicalPath() + File.separator;
			// The trailing separator stops a sibling such as img2 from matching the img prefix. A
			// path such as /../cache.db canonicalizes outside the directory and is rejected.
			if(!localCacheFile.getCanonicalPath().startsWith(basePath)) {
				throw new IllegalArgumentException("Invalid cache path: " + path);
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("Invalid cache path: " + path, e);
		}
		return localCacheFile;
	}
	
	private String getLocalCacheBasePath() {
		Context context = GreePlatform.getContext();
		return "file:///data/data/" + context.getPackageName() + "/img";
	}
	
	private String getLocalCachePath(String path, String version) {
		// path is appended directly, so it is expected to begin with a slash. With version 3,
		// /a.png becomes img/a.png@3; with version "0" or null it is just img/a.png.
		String cachePath = getLocalCacheBasePath() + path;
		if(version != null && !version.equals("0")) {
			cachePath += "@" + version;
		}
		return cachePath;
	}
	
	public void createCache(String path, String version, URL remoteUrl) throws FileNotFoundException {
		File localCacheFile = getLocalCacheFile(path, version);
		DataInputStream imageIn = null;
		DataOutputStream fileOut = null;
	    try {	
			imageIn = getImageDataInputStream(remoteUrl);
			fileOut = getFileDataOutputStream(localCacheFile); 
			byte[] b = new byte[4096];
			int readByte = 0;
			while(true){
				readByte = imageIn.read(b);
				// read returns -1 only at end of stream. Any other count, including a partial
				// chunk, is written as is.
				if(readByte == -1){
					break;
				}
				fileOut.write(b, 0, readByte);
			}
			imageIn.close();
			fileOut.close();
	    }
	    catch (IOException e) {
	      // a partial file would pass for the cached image later
	      closeQuietly(imageIn);
	      closeQuietly(fileOut);
	      localCacheFile.delete();
	      // Any read or write failure reaches callers as FileNotFoundException, with no cause
	      // attached.
	      throw new FileNotFoundException();
	    }
	}
	
	static void closeQuietly(Closeable stream) {
		try {
			if(stream != null) {
				stream.close();
			}
		} catch (IOException e) {}
	}
	
	private DataInputStream getImageDataInputStream(URL url) throws FileNotFoundException {
		try {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setAllowUserInteraction(false);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestMethod("GET");
			conn.connect();
			// Redirects are followed first, so only the final status must be 200. Any other status
			// or connection error becomes FileNotFoundException.
			if( conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new FileNotFoundException(); 
			}
			return new DataInputStream(conn.getInputStream());
		} catch (Exception e) {
			throw new FileNotFoundException();
		}
	}
	
	private DataOutputStream getFileDataOutputStream(File file) throws FileNotFoundException {
		
		// Creates the subdirectories named in the path, since a path can contain several segments.
		file.getParentFile().mkdirs();
		
		return new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
	}
	
	public void touchCache(String path, String version) {
		// Eviction runs only after the access was recorded, so a failed database write skips
		// cleaning.
		if(db.updateOrInsert(path, version)) {
			cleanCache();
		} else {
			Log.d("cache", "Failed to touch cache");
		}
	}
	
	private void cleanCache() {
		int count = db.getCountOfCache();
		Log.d("cache", "" + count);
		// Only counts above 2000 trigger removal, and each pass removes at most 100 entries, so
		// 2001 entries drop to 1901.
		if(count > MAX_NUMBER_OF_CACHE) {
			String[][] oldCaches = db.getOldCaches(NUMBER_OF_REMOVE_CACHE);
			for(int i = 0 ; i < oldCaches.length ; i++) {
				// The file is deleted before its row. A file that is already gone still has its
				// row removed, and only a successful file delete is logged.
				deleteCacheFile(oldCaches[i][0], oldCaches[i][1]);
				db.deleteCache(oldCaches[i][0], oldCaches[i][1]);
			}
		}
	}
	
	private void deleteCacheFile(String path, String version) {
		File localCacheFile = getLocalCacheFile(path, version);
		if(localCacheFile.delete()) {
			Log.d("cache", "Remove cache: " + localCacheFile.getPath());
		}
	}
	
}
