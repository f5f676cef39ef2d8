/*
 * Keeps an SQLite table "caches" that records each cached image's path, version and last access
 * time, so the least recently used entries can be evicted. The database file is copied once from
 * the bundled asset of the same name into the app's data directory. It is opened lazily on the
 * first updateOrInsert call; the count, old-cache and delete methods use db directly and so rely
 * on that call having happened first. Timestamps are stored as "yyyy-MM-dd HH:mm:ss" text, whose
 * string order matches time order, and getOldCaches sorts on it.
 */
package jp.talveren.android.pf.greeapp53188;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.talveren.asdk.api.GreePlatform;

public class CacheDatabase {

	private static final String ORIGINAL_DB_NAME = "cache.db";

	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_IMAGE = 1;

	private SQLiteDatabase db = null;

	/**
	 * Set once initialize has opened the database. Together with db, it keeps updateOrInsert from
	 * opening the file a second time.
	 */
	private boolean initialized = false;

	private void initialize() {
		Context context = GreePlatform.getContext();
		String dbPath = "/data/data/" + context.getPackageName() + "/" + ORIGINAL_DB_NAME;
		createDatabaseIfNeeded(dbPath);
		db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
		initialized = true;
	}

	public void close() {
		if(db != null) {
			db.close();
		}
	}

	private void createDatabaseIfNeeded(String dbPath) {

		File dbFile = new File(URI.create("file://" + dbPath));
		InputStream in = null;
		OutputStream out = null;
		try {

			// An existing file is never overwritten, so the asset is copied only when no database
			// file exists yet.
			if(!dbFile.exists()) {
				Context context = GreePlatform.getContext();

				in = context.getAssets().open(ORIGINAL_DB_NAME);
				out = new FileOutputStream(dbPath);

				byte[] buf = new byte[1024];
				int readSize;
				// Copies in 1 KB chunks until read returns -1 at end of stream.
				while((readSize = in.read(buf)) > 0) {
					out.write(buf, 0, readSize);
				}
				out.flush();
				out.close();
				in.close();
			}
		} catch(IOException e) {
			Log.d("cache", e.getMessage());
		    e.printStackTrace();
			// a truncated copy would be opened as the database
			CacheManager.closeQuietly(in);
			CacheManager.closeQuietly(out);
			dbFile.delete();
		}

	}

	/**
	 * キャッシュの更新または挿入
	 */
	public synchronized boolean updateOrInsert(String path, String version) {
		// Lazy open: the first call initializes. synchronized keeps two threads from copying and
		// opening the file at the same time.
		if(db == null) {
			if(initialized) {
				return false;
			}
			initialize();
		}

		// null and "0" are stored the same way, matching how CacheManager builds the same file
		// path for both.
		if(version == null) {
			version = "0";
		}

		// update returns the number of matching rows. 1 means the entry existed and its access
		// time was refreshed; 0 means it is new and is inserted. insert returns -1 on failure, so
		// only a positive row id counts, and any other update count returns false.
		int ret = updateCache(path, version);
		if(ret == 1) {
				return true;
		} else if(ret == 0) {
			if(insertCache(path, version) > 0) {
				return true;
			}
		}

		return false;
	}

	private int updateCache(String path, String version) {
		ContentValues cv = new ContentValues();
		cv.put("last_access", getNowString());
 		return db.update("caches", cv, "path = ? AND version = ?", new String[] {path, version});
	}

	private long insertCache(String path, String version) {
		ContentValues cv = new ContentValues();
		cv.put("type", TYPE_IMAGE);
		cv.put("path", path);
		cv.put("version", version);
		cv.put("last_access", getNowString());
		return db.insert("caches", null, cv);
	}

	private String getNowString() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date());
	}


	/**
	 * キャッシュ件数を取得する
	 */
	public int getCountOfCache() {
		String sql = "SELECT COUNT(1) FROM caches";
		Cursor cursor = null;
		try {
		    cursor = db.rawQuery(sql, null);
		    cursor.moveToFirst();
		    return cursor.getInt(0);
		} finally {
		    if (cursor != null) cursor.close();
		}
	}

	public String[][] getOldCaches(int limit) {
		// Oldest access first, so a limit of 100 returns the 100 least recently used entries.
		String sql = "SELECT path, version FROM caches ORDER BY last_access ASC LIMIT ?";
		Cursor cursor = null;
		List<String[]> caches = new ArrayList<String[]>();
		try {
			cursor = db.rawQuery(sql, new String[] {"" + limit});
			while (cursor.moveToNext()) {
				caches.add(new String[] {cursor.getString(0), cursor.getString(1)});
			}
		} finally {
		    if (cursor != null) cursor.close();
		}
		return caches.toArray(new String[caches.size()][]);
	}

	public int deleteCache(String path, String version) {
		return db.delete("caches", "path = ? AND version = ?", new String[] {path, version});
	}

}
