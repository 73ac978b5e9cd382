/*
 * Saves the device's hotspot and Wi-Fi setup before it is changed and puts it back afterwards,
 * through one lazily created shared instance. saveState records the access-point configuration,
 * whether Wi-Fi was on, the connected SSID, and four extra settings read only when
 * MacAddressReader.isKnownBrand() is true. restoreHotspot writes the configuration and those
 * settings back. rollbackWifi and resetSsid move the Wi-Fi client from pendingSsid to targetSsid
 * and then clear those fields.
 */
package app.connection;

import android.content.ContentResolver;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import app.transfer.SdkCore;
import app.util.MacAddressReader;
import app.util.WifiUtils;

public class HotspotManager {

    public static volatile HotspotManager instance;
    public WifiConfiguration wifiConfig;
    public String targetSsid;
    public String originalSsid;
    public int channel2g;
    public int channel5g;
    public int maxClients;
    public int frequency;
    public boolean hotspotEnabled;
    public String pendingSsid = "";
    public boolean initialized;

    public static HotspotManager getInstance() {
        // Double-checked locking on a volatile field builds the instance once even when several
        // threads ask at the same time.
        if (instance == null) {
            synchronized (HotspotManager.class) {
                if (instance == null)
                    instance = new HotspotManager();
            }
        }
        return instance;
    }

    public final void restoreHotspot() {
        try {
            // Waits for the hotspot to be off before restoring; any failure while waiting is
            // ignored so the restore still runs.
            WifiUtils.waitForHotspotClosed();
        } catch (Exception e) {
        }
        if (wifiConfig != null) {
            WifiUtils.setWifiApConfiguration(wifiConfig);
        }
        if (MacAddressReader.isKnownBrand()) {
            ContentResolver resolver = SdkCore.appContext.getContentResolver();
            MacAddressReader.putSettingInt(resolver, "mhs_2g_channel", channel2g);
            MacAddressReader.putSettingInt(resolver, "mhs_5g_channel", channel5g);
            MacAddressReader.putSettingInt(resolver, "mhs_max_client", maxClients);
            MacAddressReader.putSettingInt(resolver, "mhs_frequency", frequency);
        }
    }

    public synchronized void rollbackWifi() {
        WifiUtils.ensureWifiEnabled();
        // Nothing is changed when no pending SSID is set or it already equals the target; the
        // fields are cleared either way.
        if (!TextUtils.isEmpty(pendingSsid) && !TextUtils.equals(pendingSsid, targetSsid)) {
            String removeSsid = pendingSsid;
            String connectSsid = targetSsid;
            WifiManager wifiManager = SdkCore.wifiManager;
            wifiManager.disconnect();
            WifiUtils.removeNetworksBySsid(removeSsid);
            boolean restored = false;
            if (!TextUtils.isEmpty(connectSsid)) {
                WifiConfiguration config = WifiUtils.getConfiguredNetwork(connectSsid);
                if (config != null) {
                    // Passing true to enableNetwork disables the other saved networks so the
                    // device attaches to the target.
                    wifiManager.enableNetwork(config.networkId, true);
                    wifiManager.saveConfiguration();
                    restored = true;
                } else {
                    WifiUtils.disableAllNetworks();
                }
            } else {
                WifiUtils.disableAllNetworks();
            }
            wifiManager.reassociate();
            // After a successful switch the thread blocks 500 ms before all networks are disabled,
            // and other callers waiting on this lock wait too.
            if (restored) {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                }
                WifiUtils.disableAllNetworks();
            }
        }
        pendingSsid = "";
        targetSsid = "";
    }

    public synchronized void resetSsid() {
        WifiUtils.ensureWifiEnabled();
        if (!TextUtils.isEmpty(targetSsid) && !TextUtils.equals(targetSsid, WifiUtils.getConnectedSsid())) {
            WifiUtils.connectToSsid(targetSsid);
        }
        targetSsid = "";
    }

    public synchronized void saveState(boolean enableWifi) {
        // The initialized flag is never cleared in this class, so only the first call captures
        // state; later calls keep the earlier snapshot.
        if (!initialized) {
            // Turn the hotspot off if it is on or turning on
            if (WifiUtils.getWifiApState() == WifiUtils.apStateEnabled || WifiUtils.getWifiApState() == WifiUtils.apStateEnabling) {
                try {
                    WifiUtils.closeHotspot();
                } catch (Exception e) {
                }
            }
            // hotspotEnabled holds whether Wi-Fi, not the hotspot, was on at save time.
            hotspotEnabled = WifiUtils.isWifiEnabled();
            wifiConfig = WifiUtils.getWifiApConfiguration();
            if (MacAddressReader.isKnownBrand()) {
                ContentResolver resolver = SdkCore.appContext.getContentResolver();
                channel2g = MacAddressReader.getSettingInt(resolver, "mhs_2g_channel");
                channel5g = MacAddressReader.getSettingInt(resolver, "mhs_5g_channel");
                maxClients = MacAddressReader.getSettingInt(resolver, "mhs_max_client");
                frequency = MacAddressReader.getSettingInt(resolver, "mhs_frequency");
            }
            originalSsid = WifiUtils.getConnectedSsid();
            initialized = true;
            if (enableWifi) {
                WifiUtils.ensureWifiEnabled();
            }
        }
    }
}
