package com.zenbezo.minishare.ui.activity.localfile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalFileActivityTest {

    /** The file browser opens with its five pages (apps, pictures, videos, music, files) and switches between them. */
    @Test
    public void browserHasFivePagesAndSwitches() {
        LocalFileActivity activity = Robolectric.buildActivity(LocalFileActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, activity.pagerAdapter.getCount());
        activity.viewPager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, activity.viewPager.getCurrentItem());
    }
}
