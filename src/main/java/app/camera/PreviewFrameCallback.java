/*
 * Delivers one camera preview frame to the Handler set by CameraManager.requestPreviewFrame. The
 * message carries the preview width and height from the shared CameraConfig as arg1 and arg2, and
 * the raw frame bytes as obj.
 */
package app.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public final class PreviewFrameCallback implements Camera.PreviewCallback {

	public static final String TAG = PreviewFrameCallback.class.getSimpleName();

	public final CameraConfig configManager;
	public final boolean useOneShotPreview;
	public Handler handler;
	public int what;

	public PreviewFrameCallback(CameraConfig configManager, boolean useOneShotPreview) {
		this.configManager = configManager;
		this.useOneShotPreview = useOneShotPreview;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Point previewResolution = configManager.previewResolution;
		if (!useOneShotPreview) {
			// In continuous mode the callback unregisters itself here, so only one frame arrives
			// per request.
			camera.setPreviewCallback(null);
		}

		if (handler != null) {
			Message message = handler.obtainMessage(what, previewResolution.x, previewResolution.y, data);
			message.sendToTarget();
			// Clearing the handler makes extra frames only log until the next request.
			handler = null;
		} else {
			Log.d(TAG, "Got preview callback, but no handler for it");
		}
	}

}
