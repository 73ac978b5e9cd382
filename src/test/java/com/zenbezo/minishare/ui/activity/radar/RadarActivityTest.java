package com.zenbezo.minishare.ui.activity.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.prompt.RoleState;
import app.ui.radar.RadarScanPresenterImpl;

import com.brivanix.sdk.api.DmNetworkInfo;
import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.group.GroupLinkActivity;
import com.zenbezo.minishare.ui.dialog.input.InputDialog;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RadarActivityTest {

    @After
    public void tearDown() {
        RoleState.getInstance().role = "role_void";
    }

    /**
     * A secured group found by the scan appears on the radar; tapping it asks for the password,
     * a short one is refused, and a good one opens the link screen with it.
     */
    @Test
    public void securedGroupAsksPasswordThenLinks() {
        RoleState.getInstance().setClientRole();
        RadarActivity activity = Robolectric.buildActivity(RadarActivity.class).setup().get();
        RadarFragment fragment = activity.radarFragment;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        DmNetworkInfo group = new DmNetworkInfo("DIRECT-ab-Amy", true, "127.0.0.1", 0);
        group.deviceId = "amy";
        ((RadarScanPresenterImpl) fragment.presenter).listener.onNetworksChanged(List.of(group));
        shadowOf(Looper.getMainLooper()).idle();
        RadarView.RadarPeer slot = null;
        for (RadarView.RadarPeer peer : fragment.radarItems) {
            if (peer.info != null) {
                slot = peer;
            }
        }
        assertNotNull(slot);
        assertEquals("DIRECT-ab-Amy", slot.userId);

        slot.view.performClick();
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.editText.setText("short");
        dialog.rightButton.performClick();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.setting_setlinkpassword_dialog_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        dialog.editText.setText("secret12");
        dialog.rightButton.performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupLinkActivity.class.getName(), link.getComponent().getClassName());
        assertEquals(1, link.getIntExtra("cmd", 0));
        assertEquals("secret12", link.getStringExtra("pwd"));
        assertEquals("DIRECT-ab-Amy", ((DmNetworkInfo) link.getParcelableExtra("user")).ssid);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(activity.isFinishing());
    }
}
