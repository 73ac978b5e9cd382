/*
 * Forwards the camera's auto-focus result to the Handler set by CameraManager.requestAutoFocus, as
 * a message with the stored what code and a Boolean success, sent 1.5 s later.
 */
package app.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public final class AutoFocusHandler implements Camera.AutoFocusCallback {

	public static final String TAG = AutoFocusHandler.class.getSimpleName();

	public Handler handler;
	public int what;

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		if (this.handler != null) {
			int delayMillis = 1500;
			Message message = handler.obtainMessage(what, success);
			if (message != null) {
				handler.sendMessageDelayed(message, delayMillis);
				// Clearing the handler means later callbacks are only logged until a new request
				// sets one.
				handler = null;
			} else {
				Log.d(TAG, "The message is null");
			}
		} else {
			Log.d(TAG, "Got auto-focus callback, but no handler for it");
		}
	}

}
