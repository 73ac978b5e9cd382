package com.zenbezo.minishare.manager.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import app.file.PhotoCaptureHelper;
import common.framework.app.util.camera.CameraHelper;

/** The torch camera on its own thread, a taken picture, and the photo capture's output file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DmCameraManagerTest {
    private DmCameraManager manager;

    @Before
    public void cameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        CameraHelper.frontCameraId = -1;
        CameraHelper.backCameraId = -1;
        manager = new DmCameraManager();
    }

    @After
    public void quit() {
        manager.cameraThread.quit();
    }

    private void runCameraThread() {
        shadowOf(manager.cameraThread.getLooper()).idle();
    }

    @Test
    public void torchOpensTheFrontCameraAndReleaseLetsItGo() {
        manager.handler.sendEmptyMessage(3);
        runCameraThread();
        assertEquals(1, manager.cameraId);
        assertEquals(1, CameraHelper.frontCameraId);
        // mirrored front camera: 360 - 270
        assertEquals(90, manager.displayOrientation);
        // the largest size the camera offers
        assertEquals(640, manager.getPreviewWidth());
        Camera.Parameters p = manager.camera.getParameters();
        assertEquals("torch", p.getFlashMode());
        assertEquals(640, p.getPreviewSize().width);
        // the brief preview that applies the flash mode has stopped again
        assertFalse(manager.previewing);
        assertNull(manager.openCallback);

        manager.handler.sendEmptyMessage(4);
        runCameraThread();
        assertEquals("off", manager.camera.getParameters().getFlashMode());

        Camera camera = manager.camera;
        manager.handler.sendEmptyMessage(1);
        runCameraThread();
        assertNull(manager.camera);
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void aTakenPictureGoesToTheListener() {
        AtomicReference<byte[]> got = new AtomicReference<>();
        manager.pictureListener = got::set;
        manager.onPictureTaken(new byte[0], null);
        assertNull(got.get());
        manager.onPictureTaken(new byte[]{7, 8}, null);
        assertArrayEquals(new byte[]{7, 8}, got.get());
    }

    @Test
    public void photoCaptureWritesToAFileUnderPictures() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PhotoCaptureHelper helper = new PhotoCaptureHelper(app);
        // no camera app: no output file
        Intent none = helper.createCaptureIntent();
        assertFalse(none.hasExtra(MediaStore.EXTRA_OUTPUT));
        assertNull(helper.photoPath);

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Intent intent = helper.createCaptureIntent();
        File photo = new File(helper.photoPath);
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), photo.getParentFile());
        assertTrue(photo.getName().matches("JPEG_\\d{8}_\\d{6}_\\.jpg"));
        // the camera app writes through this app's file provider, not a plain file uri
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write(1);
        }
        assertEquals(1, photo.length());
    }
}
