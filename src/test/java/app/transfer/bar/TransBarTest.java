package app.transfer.bar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.core.CoreTestSupport;
import app.transfer.model.DownloadInfo;
import app.transfer.model.TransferManager;

import com.zenbezo.minishare.ui.activity.trans.P2PTransActivity;
import com.zenbezo.minishare.ui.activity.trans.transbar.TransBarFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The transfer screen's bar follows a running download's progress and clears when it is done. */
@RunWith(RobolectricTestRunner.class)
public class TransBarTest {

    @Before
    public void setUp() {
        TransSessionHolder.instance = null;
    }

    @After
    public void tearDown() {
        TransSessionHolder.instance = null;
    }

    @Test
    public void barShowsTheRunningDownloadThenClears() throws Exception {
        P2PTransActivity activity = Robolectric.buildActivity(P2PTransActivity.class).setup().get();
        final TransBarFragment bar = (TransBarFragment) activity.transBarPresenter.view;
        // the downloader's reports, as they reach the transfer worker
        Handler worker = TransferManager.getInstance().database.handler;
        DownloadInfo song = new DownloadInfo();
        song.rowId = 7;
        song.device = "a";
        song.totalBytes = 1000;
        song.status = 2;
        worker.sendMessage(worker.obtainMessage(10, song));
        CoreTestSupport.await("the task", () -> TransSessionHolder.getInstance().transferManager.tasks.size() == 1);
        // the bar takes at most two updates a second
        Thread.sleep(600);
        ContentValues half = new ContentValues();
        half.put("currentbytes", 400L);
        worker.sendMessage(worker.obtainMessage(9, 7, 0, half));
        CoreTestSupport.await("the progress", () -> bar.progressBar.getProgress() == 40);
        assertEquals(View.VISIBLE, bar.statusText.getVisibility());
        assertTrue(bar.statusText.getText().toString(), bar.statusText.getText().toString().contains("40%"));

        ContentValues done = new ContentValues();
        done.put("currentbytes", 1000L);
        done.put("status", 0);
        worker.sendMessage(worker.obtainMessage(9, 7, 0, done));
        CoreTestSupport.await("the finished bar", () -> bar.statusText.getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, bar.clearButton.getVisibility());
        assertEquals(0, TransSessionHolder.getInstance().transferManager.tasks.size());
        activity.finish();
    }
}
