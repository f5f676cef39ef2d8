/*
 * Serves images to other components through content URIs, taking the version from the part of the
 * URI path after the last "@". On each openFile it downloads the image into the cache on a miss,
 * using the prefix string resource joined to the path. It then records the access and returns a
 * read-only descriptor on the cached file. The other provider operations do nothing and return 0
 * or null.
 */
package jp.talveren.android.pf.greeapp53188;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.FileNotFoundException;
import java.net.URL;

import net.talveren.asdk.api.GreePlatform;

public class DigImageContentProvider extends ContentProvider {

	private CacheManager cacheManager;

	public DigImageContentProvider() {
		cacheManager = new CacheManager();
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		try {
			// /a/b.png@7 yields path /a/b.png and version 7. Without an "@" after the first
			// character, the version is null.
			String path = getPath(uri);
			String version = getVersion(uri);
			if(!cacheManager.existsCache(path, version)) {
				URL remoteUrl = new URL(getRemoteImagePath(path));
				cacheManager.createCache(path, version, remoteUrl);
				Log.d("cache", "web: " + path);
			} else {
				Log.d("cache", "cache: " + path);
			}
			cacheManager.touchCache(path, version);
			return ParcelFileDescriptor.open(
					cacheManager.getLocalCacheFile(path, version),
					ParcelFileDescriptor.MODE_READ_ONLY
				);
		}
		catch (Exception e) {
			// Collapses every failure, including rejected cache paths and malformed URLs, into the
			// one exception type openFile declares.
			throw new FileNotFoundException();
		}
	}

	private String getPath(Uri uri) {
		String path = uri.getPath();
		// バージョンを削除する
		int index = path.lastIndexOf("@");
		// index > 0 ignores an "@" in the first position, so "@x" keeps the whole path and has no
		// version.
		if(index > 0) {
			path = path.substring(0, index);
		}
		return path;
	}

	private String getVersion(Uri uri) {
		String path = uri.getPath();
		// バージョンを取り出す
		int index = path.lastIndexOf("@");
		if(index > 0) {
			return path.substring(index + 1);
		} else {
			return null;
		}
	}

	private String getRemoteImagePath(String imagePath) {
		Context context = GreePlatform.getContext();
		return context.getText(R.string.dig_image_url_prefix) + imagePath;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}


}
