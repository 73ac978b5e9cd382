/*
 * Drives the scan loop on the main looper, with state 2 meaning idle and 1 meaning a decode is
 * pending. The constructor starts a DecodeThread, starts the camera preview if it is stopped, and
 * asks for a first frame. Frames go to the decode thread's handler tagged decode. A decode_failed
 * reply asks for another frame. A decode_succeeded reply returns to idle, calls resetTimer on the
 * activity's scheduler, plays the beep and posts a ScanResultHandler with the result string.
 */
package app.scan.decode;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.comm.scan.ScanActivity;

import app.camera.CameraManager;
import app.scan2.ScanResultHandler;

public final class CaptureHandler extends Handler {
	public DecodeThread decodeThread = null;
	public ScanActivity activity = null;
	public int state;

	public CaptureHandler(ScanActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
		this.decodeThread = new DecodeThread(activity);
		this.decodeThread.start();
		// Starting at 2 lets the requestDecode call below pass its idle guard.
		this.state = 2;
		CameraManager cm = CameraManager.instance;
		if (cm.camera != null && !cm.previewing) {
			cm.camera.startPreview();
			cm.previewing = true;
		}
		// 开始Camera自动扫描
		this.requestDecode();
	}

	public final void requestDecode() {
		// Only an idle handler asks for frames, so a second call while a frame is pending queues
		// nothing extra.
		if (this.state == 2) {
			this.state = 1;
			// getHandler blocks until the decode thread has built its handler, so the frame
			// request never goes to a missing target.
			CameraManager.instance.requestPreviewFrame(this.decodeThread.getHandler(),  R.id.decode);
			CameraManager.instance.requestAutoFocus(this, R.id.auto_focus);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case R.id.auto_focus:
			// Keep focusing while a decode is pending
			if (this.state == 1) {
				CameraManager.instance.requestAutoFocus(this, R.id.auto_focus);
			}
			break;
		case R.id.decode_failed:
			try {
				// Request another preview frame for decoding
				this.state = 1;
				CameraManager.instance.requestPreviewFrame(this.decodeThread.getHandler(), R.id.decode);
			} catch (Exception e) {
			}
			break;
		case R.id.decode_succeeded:
			// 已经完成了扫描任务
			this.state = 2;
			if (this.activity != null) {
				String result = (String) msg.obj;
				this.activity.scheduler.resetTimer();
				
				MediaPlayer beepPlayer = this.activity.beepPlayer;
				if (beepPlayer != null) {
					beepPlayer.start();
				}
				this.activity.uiHandler.post(new ScanResultHandler(activity, result));
			}
			break;
		case R.id.restart_preview:
			this.requestDecode();
			break;
		}
	}
}
