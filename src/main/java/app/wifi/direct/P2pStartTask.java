/*
 * Runs the group-owner side of a Wi-Fi Direct link. It optionally binds a ConnectionServer port,
 * picks a target frequency from the current Wi-Fi connection, and starts a group through GoStarter
 * or P2pGroupOwnerTask, whichever NetworkUtils.useGoStarter() selects. run restarts the group once
 * when its address, the Wi-Fi frequency or its name changes. It also retries with target frequency
 * 0 after a code-1 failure while a nonzero target was set. On success it publishes the group's
 * address, SSID, passphrase and channel as a Session and starts discovery on a bound server; on
 * failure it unregisters the controller, stops the server and restores the Wi-Fi socket factory.
 */
package app.wifi.direct;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.text.TextUtils;

import app.connection.ConnectionServer;
import app.connection.HotspotManager;
import app.hotspot.task.HotspotStarter;
import app.hotspot.task.Request;
import app.hotspot.task.WifiTask;
import app.transfer.SdkCore;
import app.transfer.SendOptions;
import app.transfer.Session;
import app.transfer.SocketFactories;
import app.util.LocalAddressStore;
import app.util.Logger;
import app.util.NetworkUtils;
import app.util.WifiUtils;

import com.brivanix.sdk.api.DmConnectionState;

@TargetApi(14)
public class P2pStartTask extends WifiTask implements WifiTask.StateProvider {
    /**
     * Frequency in MHz of the current Wi-Fi connection, or -1 when it is unknown.
     */
    public int currentFrequency;
    public WifiDirectController controller;
    public SendOptions dmProfile;
    public boolean frequencyFallbackDone;
    /**
     * A value of 0 prefers 5 GHz; any other value prefers 2.4 GHz.
     */
    public int frequencyMode;
    public String localAddress;
    public HotspotStarter p2pTask;
    public ConnectionServer server;
    public String sessionId;
    /**
     * Passed to startHotspot as its band argument. For P2pGroupOwnerTask, 0 or any value outside
     * both bands means no fixed channel.
     */
    public int targetFrequency;

    public P2pStartTask(WifiDirectController p2pController, String filterString, Request.Payload prof) {
        this.controller = p2pController;
        this.localAddress = filterString;
        SendOptions sendOptions = prof.options;
        this.dmProfile = sendOptions;
        // Type 2 always uses mode 0; other types take the mode from the visibility option.
        this.frequencyMode = sendOptions.type == 2 ? 0 : sendOptions.visibility;
        if (NetworkUtils.useGoStarter()) {
            // Both starters are used only through startHotspot, buildCommand and cancel, so the
            // rest of run does not depend on which one is chosen.
            this.p2pTask = new GoStarter(this.controller);
        } else {
            this.p2pTask = new P2pGroupOwnerTask(this.controller);
        }
        this.sessionId = prof.passphrase;
    }

    @Override // app.hotspot.task.WifiTask
    public String getTaskName() {
        return "WifiDirectStartTask";
    }

    @Override // app.hotspot.task.WifiTask.StateProvider
    public DmConnectionState getState() {
        return this.result.success ? DmConnectionState.STATE_P2P_START : DmConnectionState.STATE_IDLE;
    }

    @Override // app.hotspot.task.WifiTask
    public void stop() {
        // Cancelling the starter ends its startHotspot with code 3, which run turns into error
        // code 0.
        this.p2pTask.cancel();
    }

    public final void updateFrequency() {
        int frequency;
        try {
            WifiInfo info = SdkCore.wifiManager.getConnectionInfo();
            frequency = info != null ? info.getFrequency() : -1;
        } catch (Throwable t) {
            frequency = -1;
        }
        this.currentFrequency = frequency;
        if (SdkCore.debugEnabled) {
            Logger.logDebug("WifiDirectStartTask", "currentWifiFreq = " + this.currentFrequency);
        }
        // Mode 0 with GoStarter keeps a 5 GHz Wi-Fi frequency and otherwise uses -1. Below API 26,
        // a frequency in either band is kept, and one outside both, such as -1, becomes 0. From
        // API 26, a 5 GHz frequency is kept and anything else becomes 5180, which is channel 36.
        int i = this.frequencyMode;
        if (i == 0) {
            if (NetworkUtils.useGoStarter()) {
                if (WifiUtils.is5GHzFrequency(this.currentFrequency)) {
                    this.targetFrequency = this.currentFrequency;
                    return;
                } else {
                    this.targetFrequency = -1;
                    return;
                }
            }
            int bandSupport = Build.VERSION.SDK_INT;
            if (bandSupport < 26) {
                if (!WifiUtils.is24GHzFrequency(this.currentFrequency) && !WifiUtils.is5GHzFrequency(this.currentFrequency)) {
                    this.targetFrequency = 0;
                    return;
                } else {
                    this.targetFrequency = this.currentFrequency;
                    return;
                }
            }
            if (WifiUtils.is5GHzFrequency(this.currentFrequency)) {
                this.targetFrequency = this.currentFrequency;
                return;
            } else {
                this.targetFrequency = 5180;
                return;
            }
        }
        // Any mode other than 0 keeps a 2.4 GHz frequency, so 2412 stays 2412, while 5180 or -1
        // becomes 2437, which is channel 6.
        if (WifiUtils.is24GHzFrequency(this.currentFrequency)) {
            this.targetFrequency = this.currentFrequency;
        } else {
            this.targetFrequency = 2437;
        }
    }

    @Override // app.hotspot.task.WifiTask
    public void run() {
        WifiDirectController wifiDirectController = this.controller;
        // A missing or unready controller fails with 504 before any state is saved or any port is
        // bound.
        if (wifiDirectController == null || !wifiDirectController.isReady()) {
            this.result.setErrorCode(504);
            return;
        }
        HotspotManager.getInstance().saveState(true);
        WifiUtils.ensureWifiEnabled();
        SocketFactories.useNormalFactory();
        int port = 0;
        // Priority 3 binds no server, so port stays 0 and the SSID comes from the profile's tag
        // instead of being encoded.
        if (this.dmProfile.priority != 3) {
            ConnectionServer connectionServer = new ConnectionServer(getSessionPort());
            this.server = connectionServer;
            port = connectionServer.bindAvailablePort();
            // A negative port means binding failed, so the run fails with 200 and the Wi-Fi socket
            // factory is restored.
            if (port < 0) {
                this.result.setErrorCode(200);
                SocketFactories.useWifiFactory();
                return;
            }
        }
        int localPort = port;
        wifiDirectController.register();
        // The frequency is read once before the loop. Later reads happen only when Wi-Fi moves
        // during a successful start.
        updateFrequency();
        boolean startP2pFailed = false;
        HotspotStarter.StartResult result;
        while (true) {
            String ssidStr = this.dmProfile.priority == 3 ? this.dmProfile.tag : this.p2pTask.buildCommand(this.localAddress, this.sessionId, localPort, this.dmProfile, false);
            result = this.p2pTask.startHotspot(getSessionPort(), ssidStr, this.sessionId, this.targetFrequency);
            if (result.success) {
                boolean ipChanged = false;
                Context context = SdkCore.appContext;
                // Only when no P2P address is stored yet is the new key saved. A key that differs
                // from the value returned for the fallback argument counts as a change.
                if (LocalAddressStore.getInstance().getP2pAddress(null) == null) {
                    String oldAddr = LocalAddressStore.getInstance().getP2pAddress("192.168.49.1");
                    SharedPreferences.Editor editor = LocalAddressStore.getInstance().prefs.edit();
                    editor.putString("local_p2p_ip_address", result.key);
                    editor.apply();
                    if (!TextUtils.equals(oldAddr, result.key)) {
                        ipChanged = true;
                        if (SdkCore.debugEnabled) {
                            Logger.logDebug("WifiDirectStartTask", "p2p local ip = " + result.key);
                        }
                    }
                }
                int wifiFreq = -1;
                try {
                    WifiInfo info = SdkCore.wifiManager.getConnectionInfo();
                    int wifiFreq2 = info != null ? info.getFrequency() : -1;
                    wifiFreq = wifiFreq2;
                } catch (Throwable th) {
                }
                if (SdkCore.debugEnabled) {
                    Logger.logDebug("WifiDirectStartTask", "wifiFreq = " + wifiFreq);
                }
                // A Wi-Fi frequency change during start triggers a restart. Mode 0 always
                // recomputes; other modes do so only when Wi-Fi moved to 2.4 GHz. For example,
                // mode 0 on API 26 or higher started with 2437 aims for 5180, and if Wi-Fi then
                // sits on 5200, the target becomes 5200.
                if (wifiFreq != -1 && this.currentFrequency != wifiFreq) {
                    if (SdkCore.debugEnabled) {
                        Logger.logDebug("WifiDirectStartTask", "lastWifiFreq = " + this.currentFrequency);
                    }
                    if (this.frequencyMode != 0) {
                        if (WifiUtils.is24GHzFrequency(wifiFreq)) {
                            updateFrequency();
                            ipChanged = true;
                        }
                    } else {
                        updateFrequency();
                        ipChanged = true;
                    }
                }
                // Status 1 means the starter found the group name shortened and stored the cut, so
                // a restart lets the padded name take effect.
                if (result.status == 1) {
                    ipChanged = true;
                }
                // restart the group once when its address, frequency or name changed
                if (ipChanged && !startP2pFailed) {
                    // The flag limits restarts caused by a change to one, so a second change is
                    // accepted as success.
                    startP2pFailed = true;
                    continue;
                } else {
                    this.result.success = true;
                }
            } else {
                // Failure defaults to 504. A code-1 failure with a nonzero target retries with
                // target 0. If the fallback is marked done and a nonzero target remains, the error
                // becomes 505; code 3, a cancel, clears the error to 0.
                this.result.setErrorCode(504);
                if (result.reason == 1) {
                    if (!this.frequencyFallbackDone && this.targetFrequency != 0) {
                        this.targetFrequency = 0;
                        continue;
                    } else {
                        if (this.targetFrequency != 0) {
                            this.result.setErrorCode(505);
                        }
                    }
                } else if (result.reason == 3) {
                    this.result.setErrorCode(0);
                }
            }
            break;
        }
        // The server exists only when priority is not 3, hence the null check before stopping it.
        if (!this.result.success) {
            this.controller.unregister();
            if (this.server != null) {
                this.server.stop();
            }
            SocketFactories.useWifiFactory();
            return;
        }
        this.result.putExtra("local_ip", result.key);
        putShared("local_ip", result.key);
        // The Session holds the group's address and the server port. Its address, label and status
        // fields receive the SSID, passphrase and channel; the channel stays unset when no
        // concrete band was used.
        Session network = new Session(1, result.key, localPort, this.dmProfile);
        network.address = result.ssid;
        network.label = result.password;
        network.status = result.channel;
        if (SdkCore.debugEnabled) {
            Logger.logDebug("WifiDirectStartTask", "p2p ssid = " + network.address);
        }
        this.result.putExtra("p2p_network", network);
        // Discovery is advertised under the group SSID only when a server was bound, and the
        // server is handed on in the result.
        if (this.server != null) {
            this.server.startDiscovery(network.address);
            this.result.putExtra("server", this.server);
        }
    }
}
