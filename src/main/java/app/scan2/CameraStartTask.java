/*
 * Opens the camera on the given surface, then hands the preview resolution to ScanCropTask through
 * the activity's UI handler, so the crop is computed on that handler's thread.
 */
package app.scan2;

import android.graphics.Point;
import android.view.SurfaceHolder;

import app.camera.CameraManager;
import app.scan.decode.CaptureHandler;

import com.zenbezo.minishare.ui.activity.comm.scan.ScanActivity;

import java.io.IOException;

public class CameraStartTask implements Runnable {
    public final ScanActivity activity;
    public final SurfaceHolder holder;

    public CameraStartTask(ScanActivity scanActivity, SurfaceHolder surfaceHolder) {
        this.activity=scanActivity;
        this.holder=surfaceHolder;
    }

    @Override
    public void run() {
        try {
            CameraManager.instance.openDriver(holder);
            Point cameraResolution = CameraManager.instance.configManager.previewResolution;
            // The decode handler is created only once and reused if the camera is opened again.
            if (activity.decodeHandler == null) {
                activity.decodeHandler = new CaptureHandler(activity);
            }
            activity.uiHandler.post(new ScanCropTask(activity, cameraResolution));
        } catch (IOException e) {
            e.printStackTrace();
            activity.uiHandler.post(new ScanCropTask(activity, null));
        }
    }
}
