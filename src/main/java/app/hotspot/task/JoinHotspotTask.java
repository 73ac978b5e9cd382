/*
 * Joins the device to a peer's Wi-Fi network described by a DmNetworkInfo and reports the outcome
 * as an error code on the task result. run saves the currently connected SSID in HotspotManager
 * and builds a WifiConfiguration with buildWifiConfig. It then calls waitForConnection, which
 * starts connectWifi, polls the supplicant state once a second and reconnects when the state
 * stalls. Its return code drives the retries in run and the final mapping to codes 600, 305 or
 * 306: 0 joined, 1 no join, 2 repeated handshakes, 3 another SSID. On failure
 * HotspotManager.rollbackWifi is called.
 */
package app.hotspot.task;

import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.brivanix.sdk.api.DmConnectionState;
import com.brivanix.sdk.api.DmNetworkInfo;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Random;

import app.connection.HotspotManager;
import app.transfer.NetworkConfig;
import app.transfer.SdkCore;
import app.util.ConnectHandler;
import app.util.Logger;
import app.util.WifiUtils;

public class JoinHotspotTask extends WifiTask implements WifiTask.StateProvider {

    public DmNetworkInfo networkInfo;

    /**
     * Built by buildWifiConfig and used by connectWifi; its networkId feeds the fallback connect.
     */
    public WifiConfiguration wifiConfig;

    public String passphrase;

    public boolean useStaticIp;

    public boolean cancelled;

    /**
     * Set in run from networkInfo.ssid before any connect attempt; every SSID comparison in
     * waitForConnection uses it.
     */
    public String targetSsid;

    /**
     * Static, so the last generated host suffix is shared by every instance and the next static-IP
     * join avoids repeating it.
     */
    public static int lastHostSuffix;

    public int groupType;

    /**
     * NetworkConfig fields are taken as they stand: its ssid becomes passphrase and its netId
     * becomes the group type returned in the result.
     */
    public JoinHotspotTask(NetworkConfig info) {
        networkInfo = info.networkInfo;
        passphrase = info.ssid;
        useStaticIp = info.staticIp;
        groupType = info.netId;
    }

    @Override
    public DmConnectionState getState() {
        // Reports the join state whenever result.success is set, and idle otherwise.
        return result.success ? DmConnectionState.STATE_WIFI_JOIN : DmConnectionState.STATE_IDLE;
    }

    @Override
    public void stop() {
        cancelled = true;
    }

    public final void buildWifiConfig(DmNetworkInfo info, String password) {
        // With a static IP the configuration also receives a generated address and the host
        // address; without one, both are passed as null.
        if (useStaticIp) {
            String ip = null;
            if (!TextUtils.isEmpty(info.hostAddress)) {
                String address = info.hostAddress;
                try {
                    Random rnd = new Random();
                    String[] parts = address.split("\\.");
                    // Anything other than four dot-separated parts leaves ip null. A non-numeric
                    // last part throws, is logged and also leaves ip null, so the configuration is
                    // built without a static address.
                    if (parts.length == 4) {
                        int last = Integer.valueOf(parts[3]);
                        int newLast;
                        while (true) {
                            newLast = rnd.nextInt(230) + 10;
                            if (newLast != lastHostSuffix && newLast != last) {
                                lastHostSuffix = newLast;
                                break;
                            }
                        }
                        ip = parts[0] + "." + parts[1] + "." + parts[2] + "." + lastHostSuffix;
                    }
                } catch (Exception e) {
                    Logger.logDebug("JoinHotspotTask", "genNextAddress : " + e);
                }
                if (SdkCore.debugEnabled) {
                    Logger.logDebug("JoinHotspotTask", "static ip = " + ip);
                }
            }
            String pwd = password;
            // An empty password on a secured network falls back to the passphrase carried by the
            // network info; the non-static branch applies the same rule.
            if (TextUtils.isEmpty(password) && info.secured) {
                pwd = info.getPassphrase();
                if (SdkCore.debugEnabled) {
                    Logger.logDebug("JoinHotspotTask", "passphrase = ***");
                }
            }
            wifiConfig = WifiUtils.createWifiConfiguration(info.securityType, info.ssid, info.bssid,
                    pwd, ip, info.hostAddress);
        } else {
            String pwd = password;
            if (TextUtils.isEmpty(password) && info.secured) {
                pwd = info.getPassphrase();
            }
            wifiConfig = WifiUtils.createWifiConfiguration(info.securityType, info.ssid, info.bssid, pwd, null, null);
        }
    }

    /**
     * Finds WifiManager's nested ActionListener type and its connect(WifiConfiguration, listener)
     * method by reflection, then passes a proxy built with ConnectHandler around holder. The
     * thread waits up to 10 s on holder, and only a true holder.value returns here. A missing type
     * or method, any throwable, or a false value falls through to connectToNetwork with the target
     * SSID and the config's network id.
     */
    public final void connectWifi() {
        Context context = SdkCore.appContext;
        WifiConfiguration config = wifiConfig;
        Class<?> actionClazz = null;
        for (Class<?> clazz : WifiManager.class.getDeclaredClasses()) {
            if (clazz.getName().contains("ActionListener")) {
                actionClazz = clazz;
                break;
            }
        }
        if (actionClazz != null) {
            WifiUtils.Holder holder = new WifiUtils.Holder();
            try {
                Method method = WifiManager.class.getDeclaredMethod("connect", WifiConfiguration.class, actionClazz);
                Object proxy = Proxy.newProxyInstance(actionClazz.getClassLoader(), new Class<?>[]{actionClazz}, new ConnectHandler(holder));
                method.setAccessible(true);
                method.invoke(SdkCore.wifiManager, config, proxy);
                synchronized (holder) {
                    holder.wait(10 * 1000);
                }
                if (holder.value) {
                    return;
                }
            } catch (Throwable t) {
            }
        }

        WifiUtils.connectToNetwork(targetSsid, wifiConfig.networkId);
    }

    /**
     * True only when the network's frequency is known and in the 5 GHz range and the local adapter
     * reports no 5 GHz support. run uses this to skip the extra retry and to choose code 600.
     */
    public final boolean isBandNotSupported() {
        return this.networkInfo.frequencyKnown && WifiUtils.is5GHzFrequency(this.networkInfo.frequency) &&
                !SdkCore.wifiManager.is5GHzBandSupported();
    }

    /**
     * Each call resets the frequency band, starts a fresh connect and begins with zeroed counters,
     * so each retry from run starts from a clean state.
     */
    public final int waitForConnection() {
        int DELAY = 50;
        int loop = 0;
        int associatingCount = 0;
        int scanningCount = 0;
        int sameCount = 0;

        WifiUtils.resetFrequencyBand();
        connectWifi();

        // Starting from COMPLETED means the first SCANNING or ASSOCIATING reading is not counted
        // as a repeat.
        SupplicantState preState = SupplicantState.COMPLETED;

        // One poll per second for up to 50 counted rounds; an interrupted sleep does not advance
        // loop.
        while (loop < DELAY && !cancelled) {
            try {
                Thread.sleep(1000);
                loop++;
            } catch (Exception e) {
            }

            WifiManager manager = SdkCore.wifiManager;
            WifiInfo connectionInfo = manager == null ? null : manager.getConnectionInfo();
            if (connectionInfo != null) {
                SupplicantState state = connectionInfo.getSupplicantState();
                if (SdkCore.debugEnabled) {
                    Logger.logDebug("JoinHotspotTask", "SupplicantState :" + state);
                }
                if (state != SupplicantState.SCANNING) {
                    scanningCount = 0;
                } else if (state != SupplicantState.ASSOCIATING) {
                    associatingCount = 0;
                }
                if (state == SupplicantState.COMPLETED) {
                    boolean ok = false;
                    String ssid1 = null, ssid2 = null;
                    if (connectionInfo.getSupplicantState() == SupplicantState.COMPLETED) {

                        ok = true;

                        //get ssid1
                        ssid1 = connectionInfo.getSSID();
                        // WifiInfo reports a UTF-8 SSID in double quotes, so the quotes are
                        // stripped (for example "Peer" becomes Peer). From Android 8.0 the
                        // <unknown ssid> placeholder is treated as unreadable.
                        if (ssid1 != null && ssid1.length() > 2 && ssid1.startsWith("\"") && ssid1.endsWith("\"")) {
                            ssid1 = ssid1.substring(1, ssid1.length() - 1);
                        }
                        if (SdkCore.debugEnabled) {
                            Logger.logDebug("SSIDGroup", "ssid1 = " + ssid1);
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if ("<unknown ssid>".equalsIgnoreCase(ssid1)) {
                                ssid1 = null;
                            }
                        }

                        //get ssid2
                        if (SdkCore.debugEnabled) {
                            Logger.logDebug("SSIDGroup", "getNetworkId = " + connectionInfo.getNetworkId());
                        }
                        // ssid2 is the SSID of the saved configuration whose networkId matches the
                        // current one, quotes stripped; it is a second source when ssid1 is
                        // hidden.
                        if (connectionInfo.getNetworkId() >= 0) {
                            List<WifiConfiguration> configiration = SdkCore.wifiManager.getConfiguredNetworks();
                            if (configiration != null) {
                                for (WifiConfiguration item : configiration) {
                                    if (item.networkId == connectionInfo.getNetworkId()) {
                                        ssid2 = item.SSID;
                                        if (ssid2.startsWith("\"") && ssid2.endsWith("\"")) {
                                            ssid2 = ssid2.substring(1, ssid2.length() - 1);
                                        }
                                        if (SdkCore.debugEnabled) {
                                            Logger.logDebug("SSIDGroup", "ssid2 = " + ssid2);
                                        }
                                    }
                                }
                            }
                        }

                        // check frequency and speed
                        if (connectionInfo.getLinkSpeed() < 0 || connectionInfo.getFrequency() < 0) {
                            if (SdkCore.debugEnabled) {
                                Logger.logDebug("SSIDGroup", "getLinkSpeed " + connectionInfo.getLinkSpeed());
                            }
                            ok = false;
                        }
                    }

                    if (SdkCore.debugEnabled) {
                        Logger.logDebug("JoinHotspotTask", "tar ssid " + targetSsid + " current ssid " + (!TextUtils.isEmpty(ssid1) ? ssid1 : (!TextUtils.isEmpty(ssid2) ? ssid2 : "")));
                        Logger.logDebug("JoinHotspotTask", "cur network id  " + connectionInfo.getNetworkId());
                    }

                    // result: 0 - target ssid, 1 - other ssid, -1 - connected but ssid unknown
                    int result;
                    if (TextUtils.equals(targetSsid, ssid1) || TextUtils.equals(targetSsid, ssid2)) {
                        result = 0;
                    } else {
                        String actuallySsid = !TextUtils.isEmpty(ssid1) ? ssid1 : (!TextUtils.isEmpty(ssid2) ? ssid2 : "");
                        if (TextUtils.isEmpty(actuallySsid) && ok) {
                            result = -1;
                        } else {
                            result = 1;
                        }
                    }
                    // Matching either SSID returns 0. A readable other SSID, or no SSID on a bad
                    // link, returns 3 so that run retries. No readable SSID on a good link also
                    // returns 0, but first stores the target under check_ssid in shared state.
                    if (result == 0) {
                        return 0;
                    }
                    if (result == 1) {
                        return 3;
                    }
                    putShared("check_ssid", targetSsid);
                    return 0;
                } else if (state == SupplicantState.FOUR_WAY_HANDSHAKE) {
                    boolean ok = false;
                    String ssid1 = null, ssid2 = null;
                    // The SSIDs are read during the handshake; a handshake on the target or on an
                    // unreadable SSID counts towards sameCount and ends the wait after more than 5.
                    if (connectionInfo.getSupplicantState() == SupplicantState.FOUR_WAY_HANDSHAKE) {

                        ok = true;

                        //get ssid1
                        ssid1 = connectionInfo.getSSID();
                        if (ssid1 != null && ssid1.length() > 2 && ssid1.startsWith("\"") && ssid1.endsWith("\"")) {
                            ssid1 = ssid1.substring(1, ssid1.length() - 1);
                        }
                        if (SdkCore.debugEnabled) {
                            Logger.logDebug("SSIDGroup", "ssid1 = " + ssid1);
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if ("<unknown ssid>".equalsIgnoreCase(ssid1)) {
                                ssid1 = null;
                            }
                        }

                        //get ssid2
                        if (SdkCore.debugEnabled) {
                            Logger.logDebug("SSIDGroup", "getNetworkId = " + connectionInfo.getNetworkId());
                        }
                        if (connectionInfo.getNetworkId() >= 0) {
                            List<WifiConfiguration> configiration = SdkCore.wifiManager.getConfiguredNetworks();
                            if (configiration != null) {
                                for (WifiConfiguration item : configiration) {
                                    if (item.networkId == connectionInfo.getNetworkId()) {
                                        ssid2 = item.SSID;
                                        if (ssid2.startsWith("\"") && ssid2.endsWith("\"")) {
                                            ssid2 = ssid2.substring(1, ssid2.length() - 1);
                                        }
                                        if (SdkCore.debugEnabled) {
                                            Logger.logDebug("SSIDGroup", "ssid2 = " + ssid2);
                                        }
                                    }
                                }
                            }
                        }

                        // check frequency and speed
                        if (connectionInfo.getLinkSpeed() < 0 || connectionInfo.getFrequency() < 0) {
                            if (SdkCore.debugEnabled) {
                                Logger.logDebug("SSIDGroup", "getLinkSpeed " + connectionInfo.getLinkSpeed());
                            }
                            ok = false;
                        }
                    }

                    int result;
                    if (TextUtils.equals(targetSsid, ssid1) || TextUtils.equals(targetSsid, ssid2)) {
                        result = 0;
                    } else {
                        String actuallySsid = !TextUtils.isEmpty(ssid1) ? ssid1 : (!TextUtils.isEmpty(ssid2) ? ssid2 : "");
                        result = TextUtils.isEmpty(actuallySsid) && ok ? -1 : 1;
                    }
                    // The sixth counted handshake poll, at the earliest about 6 s in, breaks the
                    // loop and makes the method return 2.
                    if (result != 1 && ++sameCount > 5) {
                        break;
                    }

                } else if (state == SupplicantState.DISCONNECTED) {
                    // A disconnected supplicant triggers a new connectWifi on every poll that sees
                    // it.
                    connectWifi();
                } else if (state == SupplicantState.SCANNING) {
                    if (preState == SupplicantState.SCANNING) {
                        scanningCount++;
                    }
                    // From the fourth consecutive SCANNING poll a scan is requested on each poll;
                    // at the eighth, connectWifi is retried and the count starts again.
                    if (scanningCount >= 8) {
                        if (SdkCore.debugEnabled) {
                            Logger.logDebug("JoinHotspotTask", "scanningCount >= scanningMax, connect again");
                        }
                        connectWifi();
                        scanningCount = 0;
                    } else if (scanningCount >= 4) {
                        try {
                            SdkCore.wifiManager.startScan();
                        } catch (Exception e) {
                        }
                    }
                } else if (state == SupplicantState.ASSOCIATING) {
                    if (preState == SupplicantState.ASSOCIATING) {
                        associatingCount++;
                    }
                    // Eight consecutive ASSOCIATING polls retry connectWifi and reset the count.
                    if (associatingCount >= 8) {
                        if (SdkCore.debugEnabled) {
                            Logger.logDebug("JoinHotspotTask", "associatingCount >= associatingMax, connect again");
                        }
                        connectWifi();
                        associatingCount = 0;
                    }
                }
                preState = state;
            }
            // Every poll that does not return also checks, even when connectionInfo was null, that
            // a saved network for the target SSID still exists. If the lookup gives -1, the
            // configuration is rebuilt and connected again.
            int netId = WifiUtils.getNetworkIdBySsid(targetSsid);
            if (netId == -1) {
                if (SdkCore.debugEnabled) {
                    Logger.logError("JoinHotspotTask", "network lost, add again :" + targetSsid);
                }
                buildWifiConfig(networkInfo, passphrase);
                connectWifi();
            }
        }

        // sameCount exceeds 5 only through the handshake break, so a timeout or a cancellation
        // gives 1.
        return sameCount > 5 ? 2 : 1;
    }

    @Override
    public void run() {
        if (SdkCore.debugEnabled) {
            Logger.logDebug("JoinHotspotTask", "join hotspot " + networkInfo.getSummary());
        }
        // A task stopped before it runs returns with code 0 and no join attempt.
        if (cancelled) {
            result.setErrorCode(0);
            if (SdkCore.debugEnabled) {
                Logger.logDebug("JoinHotspotTask", "join hotspot cancel");
            }
            return;
        }

        int joinResult = 0;
        // result.success is set before any attempt; the rollback-or-extras choice at the end reads
        // it after the error codes below are applied.
        result.success = true;

        // The previously connected SSID is saved on HotspotManager, under its lock, before Wi-Fi
        // is touched.
        HotspotManager.getInstance().saveState(true);
        HotspotManager hotspotManager = HotspotManager.getInstance();
        synchronized (hotspotManager) {
            hotspotManager.targetSsid = WifiUtils.getConnectedSsid();
        }
        targetSsid = networkInfo.ssid;

        String lastId = null;
        HotspotManager.getInstance().pendingSsid = targetSsid;
        if (TextUtils.equals(lastId, targetSsid)) {
            result.putExtra("network_inf", networkInfo);
            result.putExtra("group_type", groupType);
            if (SdkCore.debugEnabled) {
                Logger.logDebug("JoinHotspotTask", "lastId=networkId");
            }
            return;
        }
        WifiUtils.ensureWifiEnabled();
        buildWifiConfig(networkInfo, passphrase);
        // A null configuration, or a cancellation before connecting, counts as result 1 with no
        // connect attempt.
        if (cancelled || wifiConfig == null) {
            joinResult = 1;
        } else {
            joinResult = waitForConnection();
            int temp = 0;
            // Joining another SSID (3) is retried up to 16 more times, 17 calls in all; for
            // example, three wrong joins followed by a success take four calls. A plain 1 gets one
            // extra attempt unless the band is unsupported or the task was cancelled.
            while (joinResult == 3 && temp < 16) {
                temp += 1;
                if (SdkCore.debugEnabled) {
                    Logger.logDebug("JoinHotspotTask", "joinAP = 3");
                }
                joinResult = waitForConnection();
            }
            if (joinResult == 1 && !isBandNotSupported() && !cancelled) {
                if (SdkCore.debugEnabled) {
                    Logger.logDebug("JoinHotspotTask", "joinAP = 1");
                }
                joinResult = waitForConnection();
            }
        }
        if (SdkCore.debugEnabled) {
            Logger.logDebug("JoinHotspotTask", "joinAP = " + joinResult);
        }
        // error
        if (cancelled) {
            result.setErrorCode(0);
        } else if (joinResult == 1 && isBandNotSupported()) {
            if (SdkCore.debugEnabled) {
                Logger.logDebug("JoinHotspotTask", "joinAP fail, error code = ERROR_BAND_NOT_SUPPORT");
            }
            result.setErrorCode(600);
        } else if (joinResult == 2) {
            result.setErrorCode(305);
        } else if (joinResult != 0) {
            result.setErrorCode(306);
        }

        if (!result.success) {
            HotspotManager.getInstance().rollbackWifi();
        } else {
            // On success the network info and group type are passed on as extras for later steps.
            result.putExtra("network_inf", networkInfo);
            result.putExtra("group_type", groupType);
        }
        if (SdkCore.debugEnabled) {
            Logger.logDebug("JoinHotspotTask", "join result : " + result);
        }
    }

    @Override
    public String getTaskName() {
        return "JoinHotspotTask";
    }
}
