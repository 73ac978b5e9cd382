package app.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.dialog.normal.MessageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionDialogTest {

    private MessageDialog deny(FragmentActivity activity, String[] permissions, int[] results) {
        PermissionsKt.showDeniedDialog(activity, permissions, results, true);
        return (MessageDialog) ShadowDialog.getLatestDialog();
    }

    /** The refusal dialog names what was refused and its button opens the app's settings page. */
    @Test
    public void refusalDialogLeadsToTheAppSettings() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MessageDialog dialog = deny(activity,
                new String[] {Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE},
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.permission_camera_desc), dialog.messageView.getText().toString());
        assertEquals(activity.getString(R.string.go_to_settings), dialog.rightButton.getText().toString());

        dialog.rightButton.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    /** Refused media permissions (Android 13+) are told as storage, once; cancel closes the screen. */
    @Test
    public void refusedMediaIsToldAsStorageAndCancelFinishes() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MessageDialog dialog = deny(activity,
                new String[] {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO},
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_write_storage_desc), dialog.messageView.getText().toString());
        dialog.leftButton.performClick();
        assertTrue(activity.isFinishing());
    }
}
