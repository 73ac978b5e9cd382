/*
 * Tears down a hotspot. It switches sockets back to the Wi-Fi factory, optionally waits up to one
 * second, and on API 26 and later sends DmLocalHotspotService an intent with flag 1. It then
 * restores HotspotManager's saved hotspot state and, unless keepGroup is set, resets the stored
 * SSID. It always reports success.
 */
package app.hotspot.task;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;

import app.connection.HotspotManager;
import app.transfer.SdkCore;
import app.transfer.SocketFactories;
import app.util.NetworkUtils;

import com.brivanix.sdk.api.DmConnectionState;
import com.brivanix.sdk.api.DmLocalHotspotService;

public class StopHotspotTask extends WifiTask implements WifiTask.StateProvider {

    public Object lock = new Object();
    public boolean waitFirst;
    public boolean keepGroup;

    public StopHotspotTask(boolean waitFirst, boolean keepGroup) {
        this.waitFirst = waitFirst;
        this.keepGroup = keepGroup;
    }

    @Override
    public String getTaskName() {
        return "StopHotspotTask";
    }

    @Override
    public DmConnectionState getState() {
        return DmConnectionState.STATE_IDLE;
    }

    @Override
    public void run() {
        SocketFactories.useWifiFactory();
        result.success = true;
        if (waitFirst) {
            synchronized (lock) {
                try {
                    lock.wait(1000);
                } catch (Exception ignored) {

                }
            }
        }
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 26) {
            WifiManager.LocalOnlyHotspotReservation reservation = DmLocalHotspotService.reservation;
            Intent intent = new Intent(SdkCore.appContext, DmLocalHotspotService.class);
            intent.setPackage(SdkCore.appContext.getPackageName());
            intent.putExtra("flag", 1);
            if (sdkInt >= 26 && NetworkUtils.getTargetSdkVersion() >= 26) {
                // An app targeting API 26 or higher must use startForegroundService to start a
                // service from the background, and that service must then call startForeground
                // promptly.
                SdkCore.appContext.startForegroundService(intent);
            } else {
                SdkCore.appContext.startService(intent);
            }
        }
        HotspotManager manager = HotspotManager.getInstance();
        synchronized (manager) {
            manager.restoreHotspot();
        }
        // keepGroup skips resetSsid, so the recorded SSID survives this task.
        if (!keepGroup) {
            HotspotManager.getInstance().resetSsid();
        }
    }

    @Override
    public void stop() {

    }

}
