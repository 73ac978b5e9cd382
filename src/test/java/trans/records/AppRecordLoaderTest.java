package trans.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.zenbezo.minishare.ui.activity.trans.history.TransRecordContract;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** At start the received apps of the history that are there and not installed are cached. */
@RunWith(RobolectricTestRunner.class)
public class AppRecordLoaderTest {

    static void received(Context context, String title, String path) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("device", "a");
        values.put("direction", 0);
        values.put("currentbytes", 10L);
        values.put("totalbytes", 10L);
        values.put("status", 0);
        values.put("category", "app");
        values.put("path", path);
        values.put("isdir", 0);
        context.getContentResolver().insert(TransRecordContract.TRANSFER_URI, values);
    }

    @After
    public void tearDown() {
        HistoryCache.instance = null;
    }

    @Test
    public void keepsReceivedAppsThatAreThereAndDropsDeletedOnes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File apk = new File(Files.createTempDirectory("apps").toFile(), "game.apk");
        Files.write(apk.toPath(), new byte[100]);
        String deleted = new File(apk.getParentFile(), "old.apk").getAbsolutePath();
        received(context, "game.apk", apk.getAbsolutePath());
        received(context, "old.apk", deleted);
        HistoryCache.instance = null;
        HistoryCache cache = HistoryCache.getInstance();
        cache.valuesByKey.put(deleted, "file://" + deleted);

        new AppRecordLoader(cache, context).run();
        assertTrue(cache.valuesByKey.containsKey(apk.getAbsolutePath()));
        assertFalse(cache.valuesByKey.containsKey(deleted));
        assertEquals(1, cache.valuesByKey.size());
    }
}
