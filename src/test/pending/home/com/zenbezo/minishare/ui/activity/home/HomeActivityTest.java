package com.zenbezo.minishare.ui.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;

import com.zenbezo.minishare.ui.activity.group.GroupFirstFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** The home screen shows the group panel with its two pages and the settings drawer. */
    @Test
    public void homeShowsGroupPanelAndDrawer() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GroupFirstFragment panel = activity.groupFirstFragment;
        assertNotNull(panel.getView());
        assertEquals(2, panel.pagerAdapter.getCount());
        assertTrue(panel.circleText.isSelected());
        // the games tab switches the pager and the tab selection
        panel.gameText.performClick();
        assertEquals(1, panel.viewPager.getCurrentItem());
        assertFalse(panel.circleText.isSelected());
        // back closes an open drawer first and keeps the activity
        activity.drawerLayout.openDrawer(Gravity.START);
        activity.onBackPressed();
        assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.START));
        assertFalse(activity.isFinishing());
    }
}
