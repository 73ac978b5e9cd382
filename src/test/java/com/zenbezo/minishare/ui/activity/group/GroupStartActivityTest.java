package com.zenbezo.minishare.ui.activity.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.wifi.SoftApConfiguration;
import android.os.Looper;
import android.view.View;

import app.prompt.RoleState;
import app.util.MacAddressReader;
import app.transfer.SdkCore;

import com.brivanix.sdk.api.DmLocalHotspotService;
import com.brivanix.sdk.api.DmSDKState;
import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.dialog.normal.WifiDetailDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GroupStartActivityTest {
    ActivityController<GroupStartActivity> controller;
    GroupStartFragment fragment;

    /** The host on a phone without Wi-Fi Direct: the group is a local-only hotspot. */
    @Before
    public void openStartScreen() {
        // the hotspot's interface, as the system would list it (Robolectric's tethering query never answers)
        MacAddressReader.interfaceNames = new String[] {"lo"};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.NEARBY_WIFI_DEVICES);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.hardware.wifi.direct", false);
        RoleState.getInstance().setHostRole();
        controller = Robolectric.buildActivity(GroupStartActivity.class).setup();
        fragment = controller.get().fragment;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(1, fragment.startState);
    }

    @After
    public void tearDown() throws Exception {
        // leaving the screen stops the group
        controller.get().finish();
        controller.pause().stop().destroy();
        waitForStop();
        RoleState.getInstance().role = "role_void";
        MacAddressReader.interfaceNames = null;
    }

    /** Waits until the engine has stopped the group that a test started. */
    public static void waitForStop() throws Exception {
        for (int i = 0; i < 100 && SdkCore.getInstance().engine.stateMachine.sdkState != DmSDKState.STATE_STOPPED; i++) {
            Thread.sleep(50);
        }
    }

    static void waitFor(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Once the system brings the hotspot up, the screen shows its code and name; a tap shows the details. */
    @Test
    public void startedGroupShowsItsCodeAndDetails() throws Exception {
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        for (int i = 0; i < 200 && request == null; i++) {
            Thread.sleep(50);
            request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertEquals(DmLocalHotspotService.class.getName(), request.getComponent().getClassName());
        DmLocalHotspotService service = Robolectric.buildService(DmLocalHotspotService.class, request).create().get();
        SoftApConfiguration ap = new SoftApConfiguration.Builder().setSsid("AndroidShare_1234").build();
        service.sendResult(SdkCore.wifiManager.new LocalOnlyHotspotReservation(ap), 0);
        waitFor(() -> fragment.startState == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, fragment.qrCodeWrapper.getVisibility());
        assertNotNull(fragment.qrImg.getDrawable());
        assertTrue(fragment.groupInfo.getText().toString().contains(SdkCore.getInstance().engine.p2pNetwork.path));

        fragment.groupInfo.performClick();
        WifiDetailDialog detail = (WifiDetailDialog) ShadowDialog.getLatestDialog();
        assertTrue(detail.isShowing());
        assertEquals("AndroidShare_1234", detail.detailBuilder.wifiName);
    }

    /** A start that stops offers a retry, which asks the engine for a new group. */
    @Test
    public void failedStartOffersRetry() {
        int firstTick = fragment.stateManager.tick;
        assertNotEquals(0, firstTick);
        fragment.connectionListener.onSdkStateChanged(firstTick, DmSDKState.STATE_STOPPED, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.failDialog.isShowing());
        assertEquals(fragment.getString(R.string.start_group_failed), fragment.failDialog.builder.message);
        fragment.failDialog.secondButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, fragment.startState);
        assertNotEquals(firstTick, fragment.stateManager.tick);
    }
}
