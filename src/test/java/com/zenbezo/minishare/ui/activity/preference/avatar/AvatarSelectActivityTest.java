package com.zenbezo.minishare.ui.activity.preference.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.dialog.list.ListDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;

import app.storage.StorageManager2;

/** The avatar from the camera or the gallery, cropped and kept as the user's avatar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarSelectActivityTest {
    private AvatarSelectActivity activity;
    private ShadowActivity shadow;

    /** A phone app that answers the action (gallery, camera, crop). */
    private void installApp(String name, String action, String category, String type) throws Exception {
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        ComponentName component = new ComponentName("com.example." + name, name);
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (category != null) {
            filter.addCategory(category);
        }
        if (type != null) {
            filter.addDataType(type);
        }
        pm.addIntentFilterForActivity(component, filter);
    }

    private void choose(int row) {
        activity.findViewById(R.id.preference_avatar_edit).performClick();
        ListDialog dialog = (ListDialog) ShadowDialog.getLatestDialog();
        dialog.listView.performItemClick(null, row, row);
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(AvatarSelectActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadow = shadowOf(activity);
        installApp("Photos", Intent.ACTION_OPEN_DOCUMENT, Intent.CATEGORY_OPENABLE, "image/*");
        installApp("Camera", MediaStore.ACTION_IMAGE_CAPTURE, null, null);
        installApp("Crop", "com.android.camera.action.CROP", null, "image/*");
    }

    @Test
    public void aGalleryPictureIsCroppedIntoTheAvatar() throws Exception {
        choose(1);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));

        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(picture, crop.getData());
        // the crop app writes its square picture where it was told
        File out = new File(StorageManager2.getInstance().getCacheDir(), "tmp.jpg");
        assertEquals(Uri.fromFile(out), crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertTrue(activity.getFileStreamPath("avatar.jpg").length() > 0);
        assertEquals(50, ((BitmapDrawable) activity.fragment.previewView.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void theCameraAsksForItsPermissionThenItsPhotoIsCropped() {
        choose(0);
        assertNotNull(shadow.getLastRequestedPermission());
        assertEquals(Manifest.permission.CAMERA, shadow.getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(photo, shadow.getNextStartedActivityForResult().intent.getData());
    }
}
