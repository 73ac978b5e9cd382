package com.zenbezo.minishare.ui.activity.chat.cameraabout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import app.context.AppState;
import app.storage.StorageManager2;
import app.transfer.SdkCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.OutputStream;

/** The chat's camera: the picture the camera app writes is returned to the chat with its path. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CameraActivityTest {
    @Before
    public void setUp() {
        SdkCore.appContext = RuntimeEnvironment.getApplication();
        AppState.context = SdkCore.appContext;
        StorageManager2.instance = new StorageManager2(SdkCore.appContext);
    }

    static File takePicture(CameraActivity activity) throws Exception {
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // the camera app writes through this app's file provider, not a plain file uri
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(new byte[]{1, 2, 3});
        }
        File photo = activity.photoFile;
        assertEquals(3, photo.length());
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        return photo;
    }

    @Test
    public void confirmedPictureGoesBackWithItsPath() throws Exception {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        File photo = takePicture(activity);
        assertTrue(photo.getPath().startsWith(StorageManager2.getInstance().getPhotoDir()));
        activity.confirmButton.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(101, shadowOf(activity).getResultCode());
        assertEquals(photo.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("path"));
    }

    /** Back drops the picture and opens the camera again; a cancelled capture closes the screen. */
    @Test
    public void backRetakesAndCancelCloses() throws Exception {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        File first = takePicture(activity);
        activity.backButton.performClick();
        assertFalse(first.exists());
        ShadowActivity.IntentForResult again = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, again.intent.getAction());
        assertFalse(activity.isFinishing());
        shadowOf(activity).receiveResult(again.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }
}
