package app.upload;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The upload job store keeps each saved job as a row until it is sent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SaveJobTaskTest {

    @Test
    public void savedJobIsStored() {
        UploadManager2 manager = new UploadManager2(RuntimeEnvironment.getApplication());
        new SaveJobTask(manager, new JobItem("done", "1700000000", "android 15")).run();

        try (Cursor c = manager.store.getReadableDatabase().query("zplus", new String[]{"status", "create_time", "system"},
                null, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("done", c.getString(0));
            assertEquals("1700000000", c.getString(1));
            assertEquals("android 15", c.getString(2));
        }
    }
}
