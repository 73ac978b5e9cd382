/*
 * Tears down Wi-Fi Direct. run() marks success first, switches sockets to the Wi-Fi factory and
 * pauses about one second. Then, if the controller exists and is ready, it deletes the persistent
 * groups and unregisters the controller. The reported state is always idle.
 */
package app.wifi.direct;

import app.hotspot.task.WifiTask;
import app.transfer.SocketFactories;

import com.brivanix.sdk.api.DmConnectionState;

public class WifiDirectStopTask extends WifiTask implements WifiTask.StateProvider {

    public Object lock = new Object();
    public WifiDirectController task;

    public WifiDirectStopTask(WifiDirectController controller) {
        this.task = controller;
    }

    @Override
    public String getTaskName() {
        return "WifiDirectStopTask";
    }

    @Override
    public void stop() {
    }

    @Override
    public DmConnectionState getState() {
        return DmConnectionState.STATE_IDLE;
    }

    @Override
    public void run() {
        result.success = true;
        SocketFactories.useWifiFactory();
        synchronized (lock) {
            try {
                // This lock is not notified anywhere in this class, so the wait normally lasts the
                // full second.
                lock.wait(1000);
            } catch (Exception e) {
            }
        }
        WifiDirectController controller = this.task;
        if (controller != null && controller.isReady()) {
            this.task.deletePersistentGroups();
            this.task.unregister();
        }
    }
}
