/*
 * Turns ConnectivityManager network callbacks into TaskQueue events. onAvailable posts what 2,
 * onLost and onUnavailable post what 0 with arg1 306, and the other callbacks only log. The queue
 * is held weakly, and a cancelled flag set by unregister() stops further posts. unregister(),
 * onAvailable, onLost and onUnavailable all synchronize on the callback, so once unregister()
 * returns none of them can still post.
 */
package app.hotspot.task;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;

import app.util.Logger;
import app.wifi.direct.TaskQueue;

import java.lang.ref.WeakReference;

@TargetApi(23)
public class WifiNetworkCallback extends ConnectivityManager.NetworkCallback {
    /**
     * The system keeps registered callbacks, so a weak reference stops this callback from keeping
     * the task's queue alive; once the queue is gone, events are dropped.
     */
    public WeakReference<TaskQueue> listenerRef;
    public volatile boolean cancelled;
    public ConnectivityManager connectivityManager;

    public WifiNetworkCallback(Context context, TaskQueue taskHandler) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        listenerRef = new WeakReference<>(taskHandler);
    }

    @TargetApi(29)
    public synchronized void unregister() {
        cancelled = true;
        try {
            // Exceptions are swallowed, such as the IllegalArgumentException thrown when this
            // callback is not registered, so a second call does not fail.
            connectivityManager.unregisterNetworkCallback(this);
        } catch (Exception ignored) {
        }
    }

    public final void dispatchEvent(int what, int arg1) {
        TaskQueue taskQueue = listenerRef.get();
        if (taskQueue != null) {
            taskQueue.enqueue(what, arg1, null);
        }
    }

    @Override
    public synchronized void onAvailable(Network network) {
        Logger.logError("Callback", "onAvailable");
        if (cancelled) return;
        // what 2 ends JoinHotspotTaskForQ's loop as a successful join.
        dispatchEvent(2, 0);
    }

    @SuppressLint("Override")
    @Override
    public void onBlockedStatusChanged(Network network, boolean blocked) {
        Logger.logError("Callback", "onBlockedStatusChanged");
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        Logger.logError("Callback", "onCapabilitiesChanged");
    }

    @Override
    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        Logger.logError("Callback", "onLinkPropertiesChanged");
    }

    @Override
    public void onLosing(Network network, int maxMsToLive) {
        Logger.logError("Callback", "onLosing");
    }

    @Override
    public synchronized void onLost(Network network) {
        Logger.logError("Callback", "onLost");
        if (cancelled) return;
        // 306 becomes the joining task's error code.
        dispatchEvent(0, 306);
    }

    @Override
    public synchronized void onUnavailable() {
        Logger.logError("Callback", "onUnavailable");
        if (cancelled) return;
        dispatchEvent(0, 306);
    }
}
