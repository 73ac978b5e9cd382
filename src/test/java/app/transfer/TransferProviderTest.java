package app.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import app.transfer.media.TransferProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The transfer store: downloads, uploads and batch files kept as rows the engine reads back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TransferProviderTest {
    private static final String BASE = "content://com.brivanix.zapyago.transfer/";
    private final Uri download = Uri.parse(BASE + "download");
    private final Uri upload = Uri.parse(BASE + "upload");
    private final Uri all = Uri.parse(BASE + "transfer");
    private final Uri batlog = Uri.parse(BASE + "batlog");
    private ContentResolver resolver;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(TransferProvider.class, "com.brivanix.zapyago.transfer");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static ContentValues row(String device, String key, long total) {
        ContentValues values = new ContentValues();
        values.put("device", device);
        values.put("_key", key);
        values.put("totalbytes", total);
        values.put("status", 8);
        return values;
    }

    private int count(Uri uri, String selection, String... args) {
        try (Cursor cursor = resolver.query(uri, null, selection, args, null)) {
            return cursor.getCount();
        }
    }

    /** A download and an upload are kept apart by direction and found together as transfers. */
    @Test
    public void keepsDownloadsAndUploads() {
        Uri down = resolver.insert(download, row("peer-a", "k1", 100));
        resolver.insert(upload, row("peer-b", "k2", 200));
        assertEquals(1, count(download, null));
        assertEquals(1, count(upload, "device=?", "peer-b"));
        assertEquals(2, count(all, null));

        ContentValues progress = new ContentValues();
        progress.put("currentbytes", 100);
        progress.put("status", 0);
        assertEquals(1, resolver.update(down, progress, null, null));
        try (Cursor cursor = resolver.query(download, new String[]{"currentbytes", "status", "direction", "createtime"},
                "device=? AND _key=?", new String[]{"peer-a", "k1"}, null)) {
            cursor.moveToFirst();
            assertEquals(100, cursor.getLong(0));
            assertEquals(0, cursor.getInt(1));
            assertEquals(0, cursor.getInt(2));
            assertEquals(true, cursor.getLong(3) > 0);
        }
    }

    /** A row id in the Uri and the Uri's direction both narrow updates and deletes. */
    @Test
    public void idAndDirectionNarrowChanges() {
        Uri down = resolver.insert(download, row("peer-a", "k1", 100));
        Uri up = resolver.insert(upload, row("peer-a", "k1", 100));
        // The upload's id under the download Uri names no download row.
        long upId = ContentUris.parseId(up);
        assertEquals(0, resolver.delete(ContentUris.withAppendedId(download, upId), null, null));
        assertEquals(1, resolver.delete(upload, "device=?", new String[]{"peer-a"}));
        assertEquals(1, count(all, null));
        assertEquals(1, resolver.delete(down, null, null));
        assertEquals(0, count(all, null));
    }

    /** Batch files are keyed by cid, and an md5 report updates the one file it names. */
    @Test
    public void batchFilesByCid() {
        for (long cid : new long[]{1001, 1002}) {
            ContentValues values = new ContentValues();
            values.put("cid", cid);
            values.put("pos", cid - 1001);
            values.put("path", "/d/" + cid);
            resolver.insert(batlog, values);
        }
        ContentValues md5 = new ContentValues();
        md5.put("md5", "abc");
        assertEquals(1, resolver.update(ContentUris.withAppendedId(batlog, 1002), md5, null, null));
        try (Cursor cursor = resolver.query(batlog, new String[]{"cid", "md5"}, "cid>=? AND cid<?",
                new String[]{"1001", "1003"}, "cid")) {
            cursor.moveToFirst();
            assertNull(cursor.getString(1));
            cursor.moveToNext();
            assertEquals("abc", cursor.getString(1));
        }
    }
}
