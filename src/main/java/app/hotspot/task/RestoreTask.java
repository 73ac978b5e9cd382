/*
 * Restores the Wi-Fi state that HotspotManager recorded, once per recorded state. Under the
 * manager's monitor it clears the initialized flag and restores the hotspot setting. It then
 * either re-enables Wi-Fi and reconnects to the original SSID, or turns Wi-Fi off.
 */
package app.hotspot.task;

import android.text.TextUtils;

import app.connection.HotspotManager;
import app.util.WifiUtils;

import com.brivanix.sdk.api.DmConnectionState;

public class RestoreTask extends WifiTask implements WifiTask.StateProvider {

    @Override
    public String getTaskName() {
        return "RestoreTask";
    }

    @Override
    public void run() {
        result.success = true;

        HotspotManager manager = HotspotManager.getInstance();
        synchronized (manager) {
            // The flag is cleared inside the lock, so a second RestoreTask finds nothing to
            // restore.
            if (manager.initialized) {
                manager.initialized = false;
                manager.restoreHotspot();
                if (manager.hotspotEnabled) {
                    WifiUtils.ensureWifiEnabled();
                    // With no original SSID recorded, Wi-Fi is only switched on.
                    if (!TextUtils.isEmpty(manager.originalSsid)) {
                        WifiUtils.connectToSsid(manager.originalSsid);
                    }
                } else {
                    WifiUtils.disableWifi();
                }
            }
        }
    }

    @Override
    public void stop() {

    }

    @Override
    public DmConnectionState getState() {
        return DmConnectionState.STATE_INIT;
    }
}
