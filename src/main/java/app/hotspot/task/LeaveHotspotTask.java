/*
 * Leaves a joined hotspot by waiting up to one second on its own lock and then asking
 * HotspotManager to roll back Wi-Fi. It always reports success, and stop() does nothing, so the
 * wait runs its full length unless something notifies the lock.
 */
package app.hotspot.task;

import app.connection.HotspotManager;

import com.brivanix.sdk.api.DmConnectionState;

public class LeaveHotspotTask extends WifiTask implements WifiTask.StateProvider {
    public Object lock = new Object();

    @Override
    public String getTaskName() {
        return "LeaveHotspotTask";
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

        HotspotManager.getInstance().rollbackWifi();

    }

    @Override
    public void stop() {

    }
}
