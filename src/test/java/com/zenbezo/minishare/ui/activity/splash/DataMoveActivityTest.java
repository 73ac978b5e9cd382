package com.zenbezo.minishare.ui.activity.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.storage.StorageManager2;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DataMoveActivityTest {

    /** The move screen shows its progress until the storage is ready, then returns OK. */
    @Test
    public void waitsForStorageThenReturnsOk() throws Exception {
        ActivityController<DataMoveActivity> controller = Robolectric.buildActivity(DataMoveActivity.class).setup();
        DataMoveActivity activity = controller.get();
        assertTrue(activity.progressDialog.isShowing());
        for (int i = 0; i < 100 && StorageManager2.getInstance().state != 3; i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
        assertFalse(activity.progressDialog.isShowing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        controller.pause().stop().destroy();
        assertFalse(StorageManager2.getInstance().listeners.contains(activity.transferListener));
        StorageManager2.release();
    }
}
