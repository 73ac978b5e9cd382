/*
 * Hosts a looper thread whose DecodeHandler receives preview frames. getHandler waits on a
 * one-count latch that run opens after creating the handler, so a caller asking right after start
 * gets the handler, not null.
 */
package app.scan.decode;

import android.os.Handler;
import android.os.Looper;

import com.zenbezo.minishare.ui.activity.comm.scan.ScanActivity;

import java.util.concurrent.CountDownLatch;

public final class DecodeThread extends Thread {	
	public ScanActivity activity = null;
	
	public Handler handler;

	public final CountDownLatch handlerReady;
	
	public DecodeThread(ScanActivity activity) {
		this.activity = activity;
		this.handlerReady = new CountDownLatch(1);
	}

	public Handler getHandler() {
		try {
			handlerReady.await();
		} catch (InterruptedException ie) {
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		if (activity != null) {
			handler = new DecodeHandler(activity);
		}
		// The latch opens even when activity is null, and then getHandler returns null.
		handlerReady.countDown();
		Looper.loop();
	}
}
