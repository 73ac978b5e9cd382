package core.scan.engine.camera;

import android.hardware.Camera;

import app.camera.CameraManager;

/**
 * Camera helpers for the scan screen.
 */
public class CameraUtil {

    /** Turns the torch of the open scan camera on or off; does nothing when no camera is open. */
    public static void setFlashlight(boolean on) {
        CameraManager manager = CameraManager.instance;
        Camera camera = manager != null ? manager.camera : null;
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
