package com.zenbezo.minishare.ui.activity.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;

import com.brivanix.sdk.api.DmSDKState;
import com.brivanix.zapyago.R;

import app.connection.ClientDispatcher;
import app.transfer.ConnectionListener;
import app.transfer.SdkCore;

import java.time.Duration;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupLinkFragmentTest {

    /**
     * Opens the link screen while the engine reports a state to each listener as it is added, as
     * its thread may while the screen starts.
     */
    private static GroupLinkFragment openLinkScreen() {
        ClientDispatcher dispatcher = SdkCore.getInstance().engine.listeners;
        dispatcher.listeners = new CopyOnWriteArrayList<ConnectionListener>(dispatcher.listeners) {
            @Override
            public boolean add(ConnectionListener listener) {
                boolean added = super.add(listener);
                listener.onSdkStateChanged(0, DmSDKState.STATE_STOPPED, 0);
                return added;
            }
        };
        try {
            GroupLinkActivity activity = Robolectric.buildActivity(GroupLinkActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return (GroupLinkFragment) activity.mFragmentManager.getFragments().get(0);
        } finally {
            dispatcher.listeners = new CopyOnWriteArrayList<>(dispatcher.listeners);
        }
    }

    /** A link that stops with a wrong password shows the failure panel and says why. */
    @Test
    public void stoppedLinkShowsFailureAndReason() {
        GroupLinkFragment fragment = openLinkScreen();
        assertEquals(View.GONE, fragment.failedLayout.getVisibility());
        fragment.linkState = 1;
        fragment.sdkListener.onSdkStateChanged(fragment.linkManager.tick, DmSDKState.STATE_STOPPED, 305);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, fragment.failedLayout.getVisibility());
        assertEquals(fragment.getString(R.string.link_failed), fragment.tipsText.getText().toString());
        assertEquals(fragment.getString(R.string.toast_password_error), ShadowToast.getTextOfLatestToast());
    }

    /** A tap on scan without the camera permission asks for it and keeps the screen open for the next tap. */
    @Test
    public void scanWithoutCameraPermissionAsksAndStays() {
        GroupLinkFragment fragment = openLinkScreen();
        fragment.linkState = 1;
        fragment.sdkListener.onSdkStateChanged(fragment.linkManager.tick, DmSDKState.STATE_STOPPED, 306);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        fragment.rootView.findViewById(R.id.link_qr_scan_btn).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(fragment.getActivity()).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(fragment.getActivity().isFinishing());
    }

    /** A stop that belongs to another link, or comes when no link runs, changes nothing. */
    @Test
    public void foreignOrLateStopIsIgnored() {
        GroupLinkFragment fragment = openLinkScreen();
        fragment.linkState = 1;
        fragment.sdkListener.onSdkStateChanged(fragment.linkManager.tick + 1, DmSDKState.STATE_STOPPED, 305);
        fragment.linkState = 0;
        fragment.sdkListener.onSdkStateChanged(fragment.linkManager.tick, DmSDKState.STATE_STOPPED, 305);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, fragment.failedLayout.getVisibility());
    }
}
