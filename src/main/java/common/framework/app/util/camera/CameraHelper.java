package common.framework.app.util.camera;

import android.hardware.Camera;

import java.util.List;

/**
 * Camera lookups shared by the camera managers: the cached front and back camera ids, the preview
 * orientation and size, and whether a camera driver is set up.
 */
public final class CameraHelper {

    /** Cached id of the front camera; -1 until looked up. Guarded by the class lock. */
    public static int frontCameraId = -1;
    /** Cached id of the back camera; -1 until looked up. Guarded by the class lock. */
    public static int backCameraId = -1;

    private static volatile boolean enabled;

    private CameraHelper() {
    }

    /** The id of the first camera facing front (or back), or -1 when there is none. */
    public static int findCameraId(boolean front) {
        int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return -1;
    }

    /** Degrees to rotate the preview of the camera for an upright portrait screen. */
    public static int getDisplayOrientation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera's preview is mirrored.
            return (360 - info.orientation % 360) % 360;
        }
        return info.orientation % 360;
    }

    /** The largest supported preview size, or the current one when the camera lists none. */
    public static Camera.Size choosePreviewSize(Camera.Parameters params) {
        List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        Camera.Size best = null;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (best == null || size.width * size.height > best.width * best.height) {
                    best = size;
                }
            }
        }
        return best != null ? best : params.getPreviewSize();
    }

    /** Records that a camera driver was set up (true) or let go (false). */
    public static void setEnabled(boolean on) {
        enabled = on;
    }
}
