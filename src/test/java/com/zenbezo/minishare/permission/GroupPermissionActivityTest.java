package com.zenbezo.minishare.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.zenbezo.minishare.ui.dialog.normal.MessageDialog;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GroupPermissionActivityTest {

    private ActivityController<GroupPermissionActivity> start(PermissionGroup group) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupPermissionActivity.class)
                .putParcelableArrayListExtra("items", new ArrayList<>(group.items));
        return Robolectric.buildActivity(GroupPermissionActivity.class, intent).setup();
    }

    /** The list asks for location; once granted the screen returns OK. */
    @Test
    public void asksForTheListAndReturnsOkWhenGranted() {
        ActivityController<GroupPermissionActivity> controller = start(new PermissionGroup().addItem(1, "need location"));
        GroupPermissionActivity activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1000, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                request.requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(1000, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    /** A refusal shows the item's message; its button opens the app settings, cancel returns the type. */
    @Test
    public void refusalExplainsAndLeadsToSettings() {
        GroupPermissionActivity activity = start(new PermissionGroup().addItem(1, "need location")).get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        activity.onRequestPermissionsResult(1000, asked,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        MessageDialog dialog = (MessageDialog) activity.dialog;
        assertTrue(dialog.isShowing());
        assertEquals("need location", dialog.messageView.getText().toString());

        dialog.rightButton.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        activity.onRequestPermissionsResult(1000, asked,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ((MessageDialog) activity.dialog).leftButton.performClick();
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("permission", -1));
        assertTrue(activity.isFinishing());
    }
}
