package com.zenbezo.minishare.ui.activity.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import app.connection.DmConnectionManager;
import app.prompt.RoleState;
import app.transfer.DeviceInfo;
import app.transfer.Peer;
import app.transfer.SdkCore;
import app.transfer.SendOptions;
import app.transfer.Session;
import app.util.MacAddressReader;

import com.brivanix.sdk.api.DmSDKState;
import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.dialog.normal.WifiDetailDialog;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's start screen over a group that the engine has already started (the engine's own
 * start is covered by StartGroupTest and WifiDirectGroupTest), so no test leaves a start running.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupStartActivityTest {
    ActivityController<GroupStartActivity> controller;
    GroupStartFragment fragment;
    DmConnectionManager engine = SdkCore.getInstance().engine;

    @Before
    public void openStartScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.NEARBY_WIFI_DEVICES);
        // the hotspot's interface, as the system would list it (Robolectric's tethering query never answers)
        MacAddressReader.interfaceNames = new String[] {"lo"};
        RoleState.getInstance().setHostRole();
        Session group = new Session(2, null, 0, new SendOptions());
        group.address = "AndroidShare_1234";
        engine.p2pNetwork = group;
        engine.stateMachine.sdkState = DmSDKState.STATE_WIFI_STARTED;
        controller = Robolectric.buildActivity(GroupStartActivity.class).setup();
        fragment = controller.get().fragment;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @After
    public void tearDown() {
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        engine.p2pNetwork = null;
        engine.stateMachine.sdkState = DmSDKState.STATE_STOPPED;
        RoleState.getInstance().role = "role_void";
        MacAddressReader.interfaceNames = null;
    }

    /**
     * The started group's code and name are shown in full under the title and avatar, the progress
     * ring gone; a tap on the name shows the Wi-Fi details.
     */
    @Test
    public void startedGroupShowsItsCodeAndDetails() {
        assertEquals(View.VISIBLE, fragment.qrCodeWrapper.getVisibility());
        assertFalse(fragment.progressBar.isShown());
        View root = fragment.getView();
        for (View view : new View[] {root.findViewById(R.id.titleview), root.findViewById(R.id.head_circle_view), fragment.qrImg, fragment.groupInfo}) {
            Rect shown = new Rect();
            assertTrue(view.isShown() && view.getGlobalVisibleRect(shown) && shown.height() > 0);
            assertEquals(view.getHeight(), shown.height());
        }
        assertNotNull(fragment.qrImg.getDrawable());
        assertTrue(fragment.groupInfo.getText().toString().contains(engine.p2pNetwork.path));

        fragment.groupInfo.performClick();
        WifiDetailDialog detail = (WifiDetailDialog) ShadowDialog.getLatestDialog();
        assertTrue(detail.isShowing());
        assertEquals("AndroidShare_1234", detail.detailBuilder.wifiName);
    }

    /** A member who joins as the host leaves the screen opens nothing from the closed screen. */
    @Test
    public void joinAsTheScreenClosesOpensNothing() {
        DeviceInfo info = new DeviceInfo("Amy");
        info.imei = "member-a";
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        fragment.connectionListener.onPeerUpdated(new Peer(info), 1);
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A start in progress that the engine reports stopped offers a retry and the other group type. */
    @Test
    public void stoppedStartOffersRetry() {
        fragment.startState = 1;
        fragment.connectionListener.onSdkStateChanged(fragment.stateManager.tick, DmSDKState.STATE_STOPPED, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.failDialog.isShowing());
        assertEquals(fragment.getString(R.string.start_group_failed), fragment.failDialog.builder.message);
        assertEquals(fragment.getString(R.string.retry), fragment.failDialog.secondButton.getText().toString());
        assertEquals(0, fragment.startState);
    }
}
