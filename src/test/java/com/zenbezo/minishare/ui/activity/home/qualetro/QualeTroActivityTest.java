package com.zenbezo.minishare.ui.activity.home.qualetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.prompt.RoleState;
import app.transfer.DeviceInfo;
import app.transfer.Peer;
import app.util.SsidEncoder;

import user.account.UserSession;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.setting.SettingManager;
import com.zenbezo.minishare.ui.activity.home.HomeActivity;
import com.zenbezo.minishare.ui.activity.localfile.LocalFileActivity;
import com.zenbezo.minishare.ui.activity.radar.RadarActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class QualeTroActivityTest {

    @After
    public void tearDown() {
        RoleState.getInstance().role = "role_void";
    }

    /** Whether a button (or a row, by its label) is on screen with its words. */
    private static boolean labelled(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView label = (TextView) (view instanceof TextView ? view : ((ViewGroup) view).getChildAt(0));
        return view.isShown() && view.getHeight() > 0 && label != null && label.getText().length() > 0;
    }

    private static Intent click(Activity activity, int buttonId) {
        assertTrue(labelled(activity.findViewById(buttonId)));
        activity.findViewById(buttonId).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Connecting a PC: its screen's button opens the radar as a client and closes. */
    @Test
    public void pcConnectOpensRadarAsClient() {
        QualeTroActivity menu = Robolectric.buildActivity(QualeTroActivity.class).setup().get();
        for (int id : new int[] {R.id.button_link_android, R.id.button_link_apple, R.id.button_link_windows, R.id.button_open_webshare}) {
            assertTrue(labelled(menu.findViewById(id)));
        }
        Intent pc = click(menu, R.id.button_link_pc);
        assertEquals(ConnectPCActivity.class.getName(), pc.getComponent().getClassName());

        ConnectPCActivity screen = Robolectric.buildActivity(ConnectPCActivity.class, pc).setup().get();
        Intent radar = click(screen, R.id.button_connect);
        assertEquals(RadarActivity.class.getName(), radar.getComponent().getClassName());
        assertTrue(RoleState.getInstance().isClient());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(screen.isFinishing());
    }

    /** Connecting an Android phone: its screen's switch row opens the home screen and closes. */
    @Test
    public void androidConnectSwitchesToGroupMode() {
        QualeTroActivity menu = Robolectric.buildActivity(QualeTroActivity.class).setup().get();
        Intent android = click(menu, R.id.button_link_android);
        ConnectAndroidActivity screen = Robolectric.buildActivity(ConnectAndroidActivity.class, android).setup().get();
        Intent home = click(screen, R.id.layout_switch_to_groupmode);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /**
     * Connecting an iPhone: the screen shows the code and the hotspot name to join, and opens the
     * file screen once the phone joins. (It leaves before its group start is due, 300 ms in: the
     * engine's start is covered by StartGroupTest.)
     */
    @Test
    public void appleConnectShowsCodeAndOpensFilesOnJoin() {
        SettingManager.INSTANCE.setLinkPasswordEnabled(false);
        QualeTroActivity menu = Robolectric.buildActivity(QualeTroActivity.class).setup().get();
        Intent apple = click(menu, R.id.button_link_apple);
        assertTrue(RoleState.getInstance().isHost());

        ActivityController<ConnectAppleOrWindowsActivity> controller = Robolectric.buildActivity(ConnectAppleOrWindowsActivity.class, apple).setup();
        ConnectAppleOrWindowsActivity screen = controller.get();
        assertTrue(screen.isConnectApple);
        assertNotNull(screen.qrCodeView.getDrawable());
        String name = UserSession.getInstance().getUserInfo().displayName;
        assertEquals(SsidEncoder.buildCredentials(0, name, false), screen.hotspotView.getText().toString());
        assertEquals(View.GONE, screen.passwordView.getVisibility());

        DeviceInfo phone = new DeviceInfo("Bob's phone");
        phone.imei = "bob";
        screen.connectionListener.onPeerUpdated(new Peer(phone), 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LocalFileActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
    }
}
