/*
 * Joins a given Wi-Fi hotspot on Android 10 and later and reports the outcome through the
 * inherited result. The constructor hands a TaskQueue to a WifiNetworkCallback, so system network
 * events reach run() as queued tasks alongside the task's own timers and the stop() signal. run()
 * first checks whether a secondary Wi-Fi interface is supported and, if so, holds a Wi-Fi Direct
 * group while it works. When the device is not already on the target SSID, it races UDP peer
 * discovery over the current network against a system network request, until one of them, a
 * failure or stop() ends the loop. On success the callback is passed on in the result rather than
 * unregistered.
 */
package app.hotspot.task;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.net.wifi.WifiNetworkSpecifier;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pManager;
import android.provider.Settings;
import android.text.TextUtils;

import app.text.StringUtils2;
import app.connection.HotspotManager;
import app.net.UdpClient;
import app.net.UdpServer;
import app.transfer.NetworkConfig;
import app.transfer.SdkCore;
import app.util.Logger;
import app.util.WifiUtils;
import app.wifi.direct.TaskQueue;
import app.wifi.direct.WifiDirectController;

import com.brivanix.sdk.api.DmConnectionState;
import com.brivanix.sdk.api.DmNetworkInfo;

@TargetApi(21)
public class JoinHotspotTaskForQ extends WifiTask implements WifiTask.StateProvider {
    public DmNetworkInfo networkInfo;
    public WifiNetworkCallback networkCallback;
    public Context context;
    public String ssid;
    public String password;
    public int groupType;
    /**
     * Carries both the callback's events and this task's own timers; run() is the only consumer.
     */
    public TaskQueue taskHandler;
    public WifiDirectController p2pController;

    public JoinHotspotTaskForQ(NetworkConfig config, Context context, WifiDirectController p2pController) {
        this.networkInfo = config.networkInfo;
        this.password = config.password;
        // Falls back to the network's own passphrase only when no password was supplied and the
        // network is marked secured; an open network keeps the empty password, and case 1001 then
        // builds the request without a passphrase.
        if (TextUtils.isEmpty(this.password) && this.networkInfo.secured) {
            this.password = this.networkInfo.getPassphrase();
        }
        this.groupType = config.netId;
        this.context = context;
        this.taskHandler = new TaskQueue();
        // The callback holds this queue only through a weak reference, so its events reach run()
        // only while the task keeps the queue alive.
        this.networkCallback = new WifiNetworkCallback(context, this.taskHandler);
        this.p2pController = p2pController;
    }

    @Override
    public DmConnectionState getState() {
        if (this.result.success) {
            return DmConnectionState.STATE_WIFI_JOIN;
        }
        return DmConnectionState.STATE_IDLE;
    }

    @Override
    public void stop() {
        // Drops pending timers and network events, then posts what 0 with arg1 0, so the blocked
        // takeNext() in run() wakes and leaves the loop with error code 0.
        taskHandler.clearTasks();
        taskHandler.enqueue(0, 0, null);
    }

    @Override
    @TargetApi(29)
    public void run() {
        if (SdkCore.debugEnabled) {
            Logger.logDebug("JoinHotspotTaskForQ", StringUtils2.newBuilder("join hotspot ").append(networkInfo.getSummary()).toString());
        }
        // Success is set before any work. The only path in this method that records a failure is
        // case 0, which calls setErrorCode. If the device is already on the SSID, the loop is
        // skipped and this value stands.
        result.success = true;
        result.putExtra("group_type", groupType);
        HotspotManager.getInstance().saveState(true);
        ssid = networkInfo.ssid;
        Context context = this.context;
        boolean p2pWifiEnabled;
        // MIUI reports whether a secondary Wi-Fi interface is supported
        if (!"off".equals(Settings.System.getString(context.getContentResolver(), "cloud_slave_wifi_support"))) {
            try {
                p2pWifiEnabled = context.getResources()
                        .getBoolean(context.getResources().getIdentifier("config_slave_wifi_support", "bool", "android.miui"));
            } catch (Exception ignored) {
                p2pWifiEnabled = false;
            }
        } else {
            p2pWifiEnabled = false;
        }
        boolean usesWifiDirect = false;
        if (p2pWifiEnabled) {
            WifiP2pConfig.Builder builder = new WifiP2pConfig.Builder();
            builder.setNetworkName("DIRECT-xy-dualwifioff");
            builder.setPassphrase("12345678");

            // The group is created asynchronously and both outcomes are ignored; usesWifiDirect is
            // set regardless, so removeGroup at the end runs whenever creation was attempted.
            p2pController.createGroup(builder.build(), new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(int reason) {
                }
            });
            usesWifiDirect = true;
        }
        // Joining is done only when the current connection is not already the target SSID.
        if (!TextUtils.equals(ssid, WifiUtils.getConnectedSsid())) {
            UdpClient discoveryClient = null;
            // An IP address means the device is already on some Wi-Fi network, so a peer may be
            // reachable without switching networks.
            if (!TextUtils.isEmpty(WifiUtils.getWifiIpAddress())) {
                String gatewayIp = networkInfo.hostAddress;
                if (TextUtils.isEmpty(gatewayIp)) {
                    gatewayIp = WifiUtils.getGatewayIp();
                    if (TextUtils.isEmpty(gatewayIp)) {
                        String[] parts = WifiUtils.getWifiIpAddress().split("\\.");
                        gatewayIp = StringUtils2.appendSuffix(new StringBuilder().append(parts[0]).append(".").append(parts[1]).append("."), parts[2], ".1");
                    }
                }
                // The discovery port is computed from the SSID alone.
                discoveryClient = new UdpClient(UdpServer.hashPortOffset(ssid), gatewayIp);
                discoveryClient.open();

                // Discovery is polled first after 100, and the system network request is queued
                // for 1000. A peer found on the current network within that window ends the loop
                // before any network switch is requested.
                taskHandler.enqueueDelayed(1000, 100);
                taskHandler.enqueueDelayed(1001, 1000);
            } else {
                // Without a Wi-Fi address there is nothing to discover on, so the network request
                // is queued at once.
                taskHandler.enqueue(1001, usesWifiDirect ? 200 : 0, null);
            }
            loop:
            while (true) {
                TaskQueue.Task msg = taskHandler.takeNext();
                switch (msg.what) {
                    // peer discovery over the current network
                    case 1000:
                        if (discoveryClient != null) {
                            // Until the peer's reported SSID matches the target, discovery is
                            // polled again every 1000.
                            if (!TextUtils.equals(discoveryClient.peerSsid, ssid)) {
                                taskHandler.enqueueDelayed(1000, 1000);
                            } else {
                                // The peer answered over the current network, so the system
                                // request is no longer wanted. Unregistering sets the callback's
                                // cancelled flag, which stops further events, and the peer's port
                                // is stored with putShared.
                                networkCallback.unregister();
                                putShared("peer_port", discoveryClient.peerPort);
                                break loop;
                            }
                        }
                        break;
                    // request the hotspot network from the system
                    case 1001:
                        WifiNetworkSpecifier.Builder networkSpecifierBuilder = new WifiNetworkSpecifier.Builder();
                        networkSpecifierBuilder.setSsid(ssid);
                        if (!TextUtils.isEmpty(password)) {
                            try {
                                // An exception from the passphrase setter is swallowed, which
                                // leaves the specifier without a passphrase.
                                networkSpecifierBuilder.setWpa2Passphrase(password);
                            } catch (Exception ignored) {
                            }
                        }
                        // The request below times out after 50000 ms; the callback's onUnavailable
                        // then turns that into a what 0 event with arg1 306.
                        NetworkRequest.Builder requestBuilder = new NetworkRequest.Builder();
                        // Transport type 1 is NetworkCapabilities.TRANSPORT_WIFI.
                        requestBuilder.addTransportType(1);
                        requestBuilder.setNetworkSpecifier(networkSpecifierBuilder.build());
                        ((ConnectivityManager) this.context.getSystemService("connectivity"))
                                .requestNetwork(requestBuilder.build(), networkCallback, 50000);
                        break;
                    case 0:
                        // arg1 is 306 when the callback reports the network lost or unavailable,
                        // and 0 when stop() posted the event.
                        result.setErrorCode(msg.arg1);
                        break loop;
                    // The callback posts 2 from onAvailable, meaning the system has connected to
                    // the requested hotspot.
                    case 2:
                        break loop;
                }
            }
            // The discovery socket is closed on every exit from the loop.
            if (discoveryClient != null) {
                discoveryClient.close();
            }
        }
        if (result.success) {
            HotspotManager.getInstance().pendingSsid = ssid;
            result.putExtra("network_inf", networkInfo);
            result.putExtra("group_type", groupType);
            // The callback stays registered and is handed on in the result; unregistering a
            // callback passed to requestNetwork releases that request.
            result.putExtra("network_callback", networkCallback);
        } else {
            // On failure, the callback is unregistered so that no further events are posted and
            // the request is released.
            networkCallback.unregister();
        }
        // Any Wi-Fi Direct group created above is removed, whatever the outcome.
        if (usesWifiDirect) {
            p2pController.removeGroup(new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(int reason) {
                }
            });
        }
        if (SdkCore.debugEnabled) {
            Logger.logDebug("JoinHotspotTaskForQ", StringUtils2.newBuilder("join result : ").append(result).toString());
        }

    }

    @Override
    public String getTaskName() {
        return "JoinHotspotTaskForQ";
    }

}
