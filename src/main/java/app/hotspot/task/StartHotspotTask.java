/*
 * Brings up a hotspot group for a transfer and publishes its credentials and the listening server
 * in the result. The constructor fixes the channel and picks the starter by API level and config.
 * run() binds a ConnectionServer port unless the config carries a ready group command, asks the
 * starter to start the hotspot, and starts discovery under the resulting SSID. If the fixed
 * channel fails, it retries once on channel 0. On any failure it stops the server, restores
 * HotspotManager's saved hotspot state and switches sockets back to the Wi-Fi factory.
 */
package app.hotspot.task;

import android.content.Context;
import android.os.Build;

import app.text.StringUtils2;
import app.connection.ConnectionServer;
import app.connection.HotspotManager;
import app.connection.SignalLock;
import app.transfer.SdkCore;
import app.transfer.SendOptions;
import app.transfer.Session;
import app.transfer.SocketFactories;
import app.util.Logger;
import app.util.WifiUtils;

import com.brivanix.sdk.api.DmConnectionState;

public class StartHotspotTask extends WifiTask implements WifiTask.StateProvider {

    public String ssid;
    public String passphrase;
    public int channel;
    public boolean band5G;
    public SendOptions config;
    public ConnectionServer hotspotServer;
    public boolean cancelled;
    public HotspotStarter starter;

    public StartHotspotTask(String ssid, Request.Payload group, SignalLock.Listener signalLockListener) {
        this.ssid = ssid;
        this.passphrase = group.passphrase;
        this.band5G = group.band5G;
        this.config = group.options;
        // For config type 2 the configured channel is ignored. A channel of 0 is replaced by 5680
        // when 5 GHz is supported and is left at 0 otherwise.
        if ((config.type == 2 ? 0 : config.channel) == 0) {
            int apiLevel = Build.VERSION.SDK_INT;
            if (SdkCore.wifiManager.is5GHzBandSupported()) {
                channel = 5680;
            } else {
                channel = 0;
            }
        } else {
            channel = config.channel;
        }

        // API 26 and later always use LocalHotspotStarter, whatever config.manual says.
        if (Build.VERSION.SDK_INT >= 26) {
            Context appContext = SdkCore.appContext;
            starter = new LocalHotspotStarter();
        } else {
            if (config.manual) {
                starter = new HotspotManualStarter(signalLockListener);
                // A manual start runs without a fixed channel.
                channel = 0;
            } else {
                starter = new HotspotStarter2();
            }
        }
    }

    @Override
    public String getTaskName() {
        return "StartHotspotTask";
    }

    @Override
    public DmConnectionState getState() {
        if (result.success) {
            return DmConnectionState.STATE_WIFI_START;
        }
        return DmConnectionState.STATE_IDLE;
    }

    @Override
    public void stop() {
        // Cancelling the starter lets a blocked startHotspot() return early instead of waiting out
        // its own timeout.
        cancelled = true;
        starter.cancel();
    }

    @Override
    public void run() {
        if (cancelled) {
            result.setErrorCode(0);
            return;
        }
        // Sockets use the normal factory while the group is being started; the failure path
        // switches them back to the Wi-Fi factory.
        SocketFactories.useNormalFactory();
        HotspotManager.getInstance().saveState(false);
        HotspotManager manager = HotspotManager.getInstance();
        synchronized (manager) {
            // Records the SSID the device was on before the hotspot starts.
            manager.targetSsid = WifiUtils.getConnectedSsid();
        }
        String groupCmd;
        int gcSessionPort = 0;
        startGroup:
        {
            // Type 3 supplies a ready group command, so no server is bound and the session port
            // stays 0.
            if (config.type == 3) {
                gcSessionPort = 0;
                groupCmd = config.groupCommand;
            } else {
                hotspotServer = new ConnectionServer(getSessionPort());
                gcSessionPort = hotspotServer.bindAvailablePort();
                // if there is no available port
                if (gcSessionPort < 0) {
                    result.setErrorCode(200);
                    if (SdkCore.debugEnabled) {
                        Logger.logDebug("StartHotspotTask", StringUtils2.newBuilder("group started, ").append(result).toString());
                    }
                    break startGroup;
                }
                groupCmd = starter.buildCommand(ssid, passphrase, gcSessionPort, config, band5G);
            }
            while (true) {
                HotspotStarter.StartResult startResult = starter.startHotspot(getSessionPort(), groupCmd, passphrase, channel);
                if (startResult.success) {
                    result.success = true;
                    Session networkInfo;
                    // Status 2 gives a session of type 0, and any other status gives type 2; the
                    // SSID and password are stored in address and label.
                    if (startResult.status == 2) {
                        networkInfo = new Session(0, null, gcSessionPort, config);
                    } else {
                        networkInfo = new Session(2, null, gcSessionPort, config);
                    }
                    networkInfo.address = startResult.ssid;
                    networkInfo.label = startResult.password;
                    result.putExtra("p2p_network", networkInfo);
                    if (hotspotServer != null) {
                        // Discovery uses the SSID the starter actually obtained, which can differ
                        // from the requested one because LocalHotspotStarter ignores it.
                        hotspotServer.startDiscovery(startResult.ssid);
                    }
                } else {
                    result.setErrorCode(201);
                    // retry once without a fixed channel
                    if (startResult.reason == 1) {
                        // The loop runs at most twice: after the retry the channel is 0, so a
                        // second reason 1 falls through to break.
                        if (channel != 0) {
                            channel = 0;
                            continue;
                        }
                    } else if (startResult.reason == 3) {
                        // Reason 3 resets the error code to 0, the code these tasks record on
                        // cancellation.
                        result.setErrorCode(0);
                    }
                }
                break;
            }
            if (SdkCore.debugEnabled) {
                Logger.logDebug("StartHotspotTask", StringUtils2.newBuilder("group started, ").append(result).toString());
            }
        }
        // Undoes run()'s setup on failure, including the no-port case that jumps straight here.
        if (!result.success) {
            if (hotspotServer != null) {
                hotspotServer.stop();
            }
            HotspotManager manager2 = HotspotManager.getInstance();
            synchronized (manager2) {
                manager2.restoreHotspot();
            }
            HotspotManager.getInstance().resetSsid();
            SocketFactories.useWifiFactory();
        } else {
            if (hotspotServer != null) {
                result.putExtra("server", hotspotServer);
            }
        }


    }
}
