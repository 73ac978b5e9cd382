package app.scan2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import app.prompt.RoleState;

import com.brivanix.sdk.api.DmNetworkInfo;
import com.zenbezo.minishare.permission.GroupPermissionActivity;
import com.zenbezo.minishare.ui.activity.comm.scan.ScanActivity;
import com.zenbezo.minishare.ui.activity.group.GroupLinkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ScanResultHandlerTest {

    private static ScanActivity openScanner() {
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A group's code joins its hotspot: the link screen opens with the network from the code. */
    @Test
    public void groupCodeOpensLinkScreen() {
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        ScanActivity activity = openScanner();
        new ScanResultHandler(activity, "http://127.0.0.1/q?u=s1&sid=My%20Group&t=1&m=0&ip=127.0.0.1").run();
        Intent link;
        do {
            link = shadowOf(activity).getNextStartedActivity();
        } while (link != null && !GroupLinkActivity.class.getName().equals(link.getComponent().getClassName()));
        assertNotNull(link);
        assertEquals(1, link.getExtras().getInt("cmd"));
        assertEquals("My Group", ((DmNetworkInfo) link.getExtras().getParcelable("user")).ssid);
        assertTrue(RoleState.getInstance().isResponder());
        assertTrue(activity.isFinishing());
    }

    /** Any other code is shown as text with open and copy buttons. */
    @Test
    public void otherCodeShowsResultDialog() {
        ScanActivity activity = openScanner();
        new ScanResultHandler(activity, "just some text").run();
        assertTrue(activity.messageDialog.isShowing());
    }

    /** With Wi-Fi off the permission screen comes first; its OK joins with the code's password. */
    @Test
    public void wifiOffAsksFirstThenLinksWithPassword() {
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        ScanActivity activity = openScanner();
        new ScanResultHandler(activity, "http://127.0.0.1/q?u=s1&sid=My%20Group&ps=secret12&t=1&m=0&ip=127.0.0.1").run();
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GroupPermissionActivity.class.getName(), ask.intent.getComponent().getClassName());
        assertEquals(30864, ask.requestCode);
        assertFalse(activity.isFinishing());

        activity.onActivityResult(30864, Activity.RESULT_OK, null);
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupLinkActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("secret12", link.getStringExtra("pwd"));
        assertTrue(((DmNetworkInfo) link.getParcelableExtra("user")).secured);
    }
}
