/*
 * Keeps, for one event code, a list of weakly held listeners and the last intent broadcast, and
 * hands each new intent to every live listener on the caller's thread. A sticky center replays the
 * last intent to a listener when it registers, posted through the given Handler. Register,
 * unregister and broadcast all drop entries whose listener has been collected, and every method
 * synchronizes on the instance.
 */
package app.wifi.broadcast;

import android.content.Intent;
import android.os.Handler;

import app.transfer.SdkCore;
import app.util.Logger;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BroadcastCenter {
	
	public int what;
	/**
	 * Weak references let a listener be collected without unregistering; its cleared entry is
	 * removed on the next walk over the list.
	 */
	public List<WeakReference<BroadcastListener>> listeners = new LinkedList<WeakReference<BroadcastListener>>();
	public boolean sticky;
	public Intent lastIntent;

	public BroadcastCenter(int what) {
		this.what = what;
		sticky = true;
	}

	public BroadcastCenter(int what, boolean sticky) {
		this.what = what;
		this.sticky = sticky;
	}

	public synchronized void register(Handler h, final BroadcastListener listener) {
		Iterator<WeakReference<BroadcastListener>> it = listeners.iterator();
		while (it.hasNext()) {
			BroadcastListener wl = it.next().get();
			if (wl == null)
				it.remove();
			else if (wl == listener)
				return;
		}
		listeners.add(new WeakReference<BroadcastListener>(listener));
		if (sticky && lastIntent != null) {
			// deliver the intent as it was at registration time
			final Intent intent = lastIntent;
			// The replay runs later on the Handler's thread, outside this lock, with the intent
			// captured at registration even if a newer one arrives first.
			h.post(new Runnable() {
				@Override
				public void run() {
					listener.onBroadcast(what, intent);
				}
			});
		}
	}

	public synchronized void unregister(BroadcastListener listener) {
		Iterator<WeakReference<BroadcastListener>> it = listeners.iterator();
		while (it.hasNext()) {
			BroadcastListener wl = it.next().get();
			if (wl == null || wl == listener)
				it.remove();
		}
	}

	public synchronized void broadcast(Intent intent) {
		lastIntent = intent;
		if (SdkCore.debugEnabled)
			Logger.logDebug("WBNCenter", "broadcast action " + what + " lastIntent " + lastIntent);
		Iterator<WeakReference<BroadcastListener>> it = listeners.iterator();
		while (it.hasNext()) {
			BroadcastListener listener = it.next().get();
			if (listener == null)
				it.remove();
			else {
				// Listeners run inside the synchronized block, in list order, on whichever thread
				// called broadcast.
				listener.onBroadcast(what, lastIntent);
				if (SdkCore.debugEnabled)
					Logger.logDebug("WBNCenter", "broadcast to " + listener);
			}
		}
	}

	public synchronized void clear() {
		listeners.clear();
		lastIntent = null;
	}
}
