/*
 * Robolectric tests of the image content provider behind the package's .image authority. Opening a
 * path fetches it once over HTTP, captured by the LoopbackServer, stores it under img in the app's
 * data folder, records it in the caches table of cache.db and serves later opens from disk. The
 * tests also cover trimming past CacheManager's limit and the not-found cases. setUp wipes the
 * data folder so each test starts without a database or files.
 */
package jp.talveren.android.pf.greeapp53188;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Comparator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DigImageContentProviderTest {
    private static final String IMAGE = "image bytes";

    private Application app;
    private File dataDir;
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the app's data folder, as the device has it, empty
        dataDir = new File("/data/data/" + app.getPackageName());
        if (dataDir.exists()) {
            // Deleting in reverse path order removes children before their folders, which
            // File.delete requires.
            Files.walk(dataDir.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile)
                    .forEach(File::delete);
        }
        dataDir.mkdirs();
        server = new LoopbackServer(200, IMAGE);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private String open(String path) throws Exception {
        Uri uri = Uri.parse("content://" + app.getPackageName() + ".image" + path);
        ParcelFileDescriptor fd = app.getContentResolver().openFileDescriptor(uri, "r");
        try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(fd)) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    private SQLiteDatabase cacheDb() {
        return SQLiteDatabase.openDatabase(new File(dataDir, "cache.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
    }

    @Test
    public void firstOpenDownloadsAndLaterOpensReadTheCache() throws Exception {
        // The part after @ is a version: it is left out of the download path but kept in the file
        // name and stored as the version column.
        assertEquals(IMAGE, open("/a/b.png@3"));
        assertNotNull(server.await("http://pf.talveren.net/dig/img/a/b.png"));
        assertArrayEquals(IMAGE.getBytes("UTF-8"), Files.readAllBytes(new File(dataDir, "img/a/b.png@3").toPath()));

        assertEquals(IMAGE, open("/a/b.png@3"));
        // Still one request, so the second open was served from the cached file.
        assertEquals(1, server.requestCount());
        SQLiteDatabase db = cacheDb();
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "caches", "path = ? AND version = ?",
                new String[] {"/a/b.png", "3"}));
        db.close();
    }

    @Test
    public void pastTheLimitTheOldestEntriesAreDeletedWithTheirFiles() throws Exception {
        // Opening once creates cache.db; its rows are then cleared so the table holds exactly the
        // rows inserted below.
        open("/first.png");
        SQLiteDatabase db = cacheDb();
        db.delete("caches", null, null);
        for (int i = 0; i < CacheManager.MAX_NUMBER_OF_CACHE; i++) {
            ContentValues values = new ContentValues();
            values.put("type", CacheDatabase.TYPE_IMAGE);
            values.put("path", "/old" + i + ".png");
            values.put("version", "0");
            // Each row is one second newer than the one before, with old0 the oldest; minutes and
            // seconds stay valid while i is below 3600.
            values.put("last_access", String.format("2000-01-01 00:%02d:%02d", i / 60, i % 60));
            db.insert("caches", null, values);
        }
        File oldest = new File(dataDir, "img/old0.png");
        File kept = new File(dataDir, "img/old100.png");
        Files.write(oldest.toPath(), new byte[] {1});
        Files.write(kept.toPath(), new byte[] {1});

        // Adding a row for new.png pushes the count one past the limit, which is expected to
        // remove NUMBER_OF_REMOVE_CACHE of the oldest rows.
        open("/new.png");
        assertEquals(CacheManager.MAX_NUMBER_OF_CACHE + 1 - CacheManager.NUMBER_OF_REMOVE_CACHE,
                DatabaseUtils.queryNumEntries(db, "caches"));
        // With old99's row gone but old100's file still there, the test expects exactly the
        // hundred oldest rows to be removed, and old0's file to go with its row.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "caches", "path = '/old99.png'", null));
        assertFalse(oldest.exists());
        assertTrue(kept.exists());
        db.close();
    }

    @Test
    public void pathsLeavingTheCacheAndMissingImagesAreNotFound() throws Exception {
        try {
            // A path climbing out of the image folder must fail before any download is attempted.
            open("/../cache.db");
            fail();
        } catch (FileNotFoundException expected) {
        }
        assertEquals(0, server.requestCount());

        // A non-success status must surface as FileNotFoundException even though the request was
        // made.
        server.status = 404;
        try {
            open("/missing.png");
            fail();
        } catch (FileNotFoundException expected) {
        }
        assertNotNull(server.await("http://pf.talveren.net/dig/img/missing.png"));

        // a download cut short leaves no file behind, and the next open fetches it again
        server.status = 200;
        server.cutShort = true;
        try {
            open("/cut.png");
            fail();
        } catch (FileNotFoundException expected) {
        }
        assertFalse(new File(dataDir, "img/cut.png").exists());
        server.cutShort = false;
        // The retry succeeds once the server sends the whole body again.
        assertEquals(IMAGE, open("/cut.png"));
    }
}
