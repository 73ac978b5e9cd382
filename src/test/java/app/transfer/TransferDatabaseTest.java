package app.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import app.transfer.db.FileInfo;
import app.transfer.db.TransferDatabase;
import app.transfer.db.TransferRecord;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Each remote transfer is kept in rtc.db and read back as records. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TransferDatabaseTest {
    private TransferDatabase db;

    @Before
    public void setUp() {
        TransferDatabase.instance = new TransferDatabase(RuntimeEnvironment.getApplication(), "rtc.db");
        db = TransferDatabase.getInstance();
    }

    private static TransferRecord record(int code, long time, String path) {
        TransferRecord r = new TransferRecord();
        r.transferCode = code;
        r.transferTime = time;
        r.transferFilePath = path;
        r.transferFileName = "a.zip";
        r.transferTotalSize = 5000;
        r.isMulti = true;
        r.transferFileCount = 3;
        r.receiveUserId = "me";
        r.receiveDeviceId = "my-phone";
        return r;
    }

    /** A receive is recorded, its progress saved, and it resumes from the bytes already moved. */
    @Test
    public void keepsAndResumesATransfer() {
        db.insertTransfer(record(11, 1000, "/d/a.zip"));
        db.insertTransfer(record(12, 2000, "/d/b.zip"));
        TransferRecord progress = record(11, 1000, "/d/a.zip");
        progress.transferSize = 1000;
        progress.elapse = 42;
        progress.transferFirstFilePath = "/d/a/first.jpg";
        db.updateTransfer(progress, true);

        List<TransferRecord> records = db.queryRecords();
        assertEquals(2, records.size());
        assertEquals(12, records.get(0).transferCode);
        TransferRecord kept = records.get(1);
        assertEquals(1000, kept.transferSize);
        assertEquals("/d/a/first.jpg", kept.transferFirstFilePath);
        assertTrue(kept.isMulti);
        FileInfo resume = kept.toTransferTask();
        assertEquals(1000, resume.offset);
        assertEquals(5000, resume.size);
        assertEquals("my-phone", resume.localDevice);
        assertEquals(3, resume.fileCount);
    }

    /** A sender's update, or an empty first path, leaves the stored first path alone. */
    @Test
    public void updatesKeepTheFirstPathUnlessGiven() {
        TransferRecord r = record(21, 1000, "/d/c.zip");
        r.transferFirstFilePath = "/d/c/one.jpg";
        db.insertTransfer(r);
        r.transferFirstFilePath = "/d/c/other.jpg";
        db.updateTransfer(r, false);
        r.transferFirstFilePath = "";
        db.updateTransfer(r, true);
        assertEquals("/d/c/one.jpg", db.queryRecords().get(0).transferFirstFilePath);

        db.insertBatch(21, "/d/c/one.jpg");
        db.insertBatch(21, "/d/c/two.jpg");
        try (Cursor cursor = db.getReadableDatabase().rawQuery("select batch_path from batch where transfer_code=?",
                new String[]{"21"})) {
            assertEquals(2, cursor.getCount());
        }
    }
}
