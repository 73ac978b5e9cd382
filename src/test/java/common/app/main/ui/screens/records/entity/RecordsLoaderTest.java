package common.app.main.ui.screens.records.entity;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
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

import java.util.ArrayList;
import java.util.List;

/** The history's loader: one device's transfer rows, newest first, as records. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecordsLoaderTest {
    private static final Uri TRANSFER = Uri.parse("content://com.brivanix.zapyago.transfer/transfer");
    // the columns TransRecordContract.PROJECTION asks for (the contract waits for the cycle)
    private static final String[] PROJECTION = {"name", "direction", "title", "totalbytes", "currentbytes", "path",
            "url", "category", "thumb", "createtime", "_id", "device", "owner_uid", "rece_uid", "status", "isdir",
            "bat_total", "fileseq_int"};
    private ContentResolver resolver;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(TransferProvider.class, "com.brivanix.zapyago.transfer");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private void insert(String title, String device, int isdir, int batTotal, long createTime) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("name", "Phone " + device);
        values.put("device", device);
        values.put("direction", 0);
        values.put("currentbytes", 300);
        values.put("totalbytes", 1000);
        values.put("status", 9);
        values.put("category", "folder");
        values.put("path", "/sdcard/" + title);
        values.put("isdir", isdir);
        values.put("bat_total", batTotal);
        values.put("createtime", createTime);
        resolver.insert(TRANSFER, values);
    }

    @Test
    public void loadsOneDevicesRecordsNewestFirst() {
        insert("old", "a", 0, 0, 1000);
        insert("other", "b", 0, 0, 2000);
        insert("batch", "a", 2, 10, 3000);
        RecordsLoader loader = new RecordsLoader(RuntimeEnvironment.getApplication(), TRANSFER, PROJECTION,
                "device=?", new String[]{"a"}, "createtime DESC");
        List<TransRecord> records = new ArrayList<>();
        try (Cursor cursor = loader.loadInBackground()) {
            while (cursor.moveToNext()) {
                records.add(new TransRecord(cursor));
            }
        }
        assertEquals(2, records.size());
        TransRecord batch = records.get(0);
        assertEquals("batch", batch.title);
        assertEquals("Phone a", batch.deviceName);
        assertEquals(2, batch.kind);
        assertEquals(10, batch.fileCount);
        assertEquals(300, batch.transferredBytes);
        assertEquals(1000, batch.totalBytes);
        assertEquals(batch.rowId, batch.recordId);
        assertEquals("old", records.get(1).title);
    }
}
