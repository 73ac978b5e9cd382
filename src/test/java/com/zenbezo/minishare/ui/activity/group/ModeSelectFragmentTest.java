package com.zenbezo.minishare.ui.activity.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import app.prefs.DownloadPrefs;
import app.prompt.RoleState;
import app.scan.IntentManager;
import app.start.HostResources;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.permission.GroupPermissionActivity;
import com.zenbezo.minishare.ui.activity.home.HomeActivity;
import com.zenbezo.minishare.ui.activity.radar.RadarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModeSelectFragmentTest {

    @Before
    public void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        IntentManager.getInstance().launchedIds.clear();
        HostResources.fix(RuntimeEnvironment.getApplication());
    }

    private static Intent nextStarted(Activity activity, Class<?> screen) {
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && !screen.getName().equals(next.getComponent().getClassName()));
        return next;
    }

    /**
     * The home screen's mode pager: its group page stores mode 2 and shows start/join; joining
     * without the location grant asks for it first, and the grant opens the radar.
     */
    @Test
    public void groupPageJoinsThroughPermissionToRadar() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GroupFirstFragment panel = activity.groupFirstFragment;
        assertEquals(3, panel.modePager.getAdapter().getCount());
        panel.modePager.setCurrentItem(1, false);
        assertEquals(2, panel.mode);
        assertEquals(2, DownloadPrefs.getInstance().prefs.getInt(DownloadPrefs.KEY_MINISHARE_MODE, 1));

        ModeSelectFragment group = null;
        for (Fragment f : panel.getChildFragmentManager().getFragments()) {
            if (f instanceof ModeSelectFragment && ((ModeSelectFragment) f).selectedMode == 2) {
                group = (ModeSelectFragment) f;
            }
        }
        assertNotNull(group);
        assertEquals(activity.getString(R.string.be_member), group.rightRoleText.getText().toString());

        group.rightRoleIcon.performClick();
        assertTrue(RoleState.getInstance().isClient());
        assertNotNull(nextStarted(activity, GroupPermissionActivity.class));
        group.onActivityResult(30866, Activity.RESULT_OK, null);
        assertNotNull(nextStarted(activity, RadarActivity.class));
    }
}
