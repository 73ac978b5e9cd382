/*
 * Undoes a successful Android 10+ join. After a wait of up to one second, it unregisters the
 * network callback it was given, which releases that callback's network request, and clears the
 * pending SSID in HotspotManager. It always reports success, and stop() does nothing.
 */
package app.hotspot.task;

import app.connection.HotspotManager;

import com.brivanix.sdk.api.DmConnectionState;

public class LeaveHotspotTaskForQ extends WifiTask implements WifiTask.StateProvider {
    public Object lock = new Object();
    public WifiNetworkCallback wifiCallback;

    public LeaveHotspotTaskForQ(WifiNetworkCallback wifiCallback) {
        this.wifiCallback = wifiCallback;
    }

    @Override
    public String getTaskName() {
        return "LeaveHotspotTaskForQ";
    }

    @Override
    public DmConnectionState getState() {
        return DmConnectionState.STATE_IDLE;
    }

    @Override
    public void run() {

        result.success = true;
        synchronized (lock) {
            try {
                lock.wait(1000);
            } catch (Exception ignored) {

            }
        }
        // unregister() swallows errors, so a callback that is already unregistered does not fail
        // the task.
        wifiCallback.unregister();
        HotspotManager.getInstance().pendingSsid = "";
    }

    @Override
    public void stop() {

    }
}
