package com.zenbezo.minishare.ui.activity.home.qualetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.SoftApConfiguration;
import android.os.Looper;
import android.view.View;

import app.prompt.RoleState;
import app.util.MacAddressReader;
import app.transfer.DeviceInfo;
import app.transfer.Peer;
import app.transfer.SdkCore;

import com.brivanix.sdk.api.DmLocalHotspotService;
import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.group.GroupStartActivityTest;
import com.zenbezo.minishare.ui.activity.localfile.LocalFileActivity;
import com.zenbezo.minishare.ui.activity.radar.RadarActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QualeTroActivityTest {

    @After
    public void tearDown() throws Exception {
        SdkCore.getInstance().refresh();
        GroupStartActivityTest.waitForStop();
        RoleState.getInstance().role = "role_void";
        MacAddressReader.interfaceNames = null;
    }

    private static Intent click(Activity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Connecting a PC: its screen's button opens the radar as a client and closes. */
    @Test
    public void pcConnectOpensRadarAsClient() {
        QualeTroActivity menu = Robolectric.buildActivity(QualeTroActivity.class).setup().get();
        Intent pc = click(menu, R.id.button_link_pc);
        assertEquals(ConnectPCActivity.class.getName(), pc.getComponent().getClassName());

        ConnectPCActivity screen = Robolectric.buildActivity(ConnectPCActivity.class, pc).setup().get();
        Intent radar = click(screen, R.id.button_connect);
        assertEquals(RadarActivity.class.getName(), radar.getComponent().getClassName());
        assertTrue(RoleState.getInstance().isClient());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(screen.isFinishing());
    }

    /**
     * Connecting an iPhone: the screen starts a group as host, shows its code and name, and opens
     * the file screen once the phone joins.
     */
    @Test
    public void appleConnectStartsGroupAndOpensFilesOnJoin() throws Exception {
        // the hotspot's interface, as the system would list it (Robolectric's tethering query never answers)
        MacAddressReader.interfaceNames = new String[] {"lo"};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.hardware.wifi.direct", false);
        QualeTroActivity menu = Robolectric.buildActivity(QualeTroActivity.class).setup().get();
        Intent apple = click(menu, R.id.button_link_apple);
        assertTrue(RoleState.getInstance().isHost());

        ConnectAppleOrWindowsActivity screen = Robolectric.buildActivity(ConnectAppleOrWindowsActivity.class, apple).setup().get();
        assertTrue(screen.isConnectApple);
        assertNotNull(screen.qrCodeView.getDrawable());
        // on a phone without Wi-Fi Direct the group is a hotspot, started after 300 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNotEquals(-1, screen.dialogId);

        // the system brings the hotspot up
        Intent request = null;
        for (int i = 0; i < 200 && request == null; i++) {
            Thread.sleep(50);
            request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertNotNull(request);
        DmLocalHotspotService service = Robolectric.buildService(DmLocalHotspotService.class, request).create().get();
        SoftApConfiguration ap = new SoftApConfiguration.Builder().setSsid("AndroidShare_5678").build();
        service.sendResult(SdkCore.wifiManager.new LocalOnlyHotspotReservation(ap), 0);
        for (int i = 0; i < 200 && !"AndroidShare_5678".equals(screen.hotspotView.getText().toString()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("AndroidShare_5678", screen.hotspotView.getText().toString());
        assertEquals(View.GONE, screen.passwordView.getVisibility());

        DeviceInfo phone = new DeviceInfo("Bob's phone");
        phone.imei = "bob";
        screen.connectionListener.onPeerUpdated(new Peer(phone), 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(LocalFileActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
