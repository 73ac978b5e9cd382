/*
 * Opens the TCP connection to the hotspot owner after the IpScanTask base has found a local IP.
 * The address comes from the configured host, then the gateway, then x.y.z.1 of the local subnet.
 * The port comes from a peer_port session attribute, then from a port learned by a UdpClient, then
 * from the configured port or 31637. It then retries a non-blocking connect with growing timeouts.
 * On success the ClientSession and local IP go into the result extras. On failure the current
 * Wi-Fi SSID separates a lost network (106) from an unreachable host (105) or another I/O error
 * (100), and restart_hs may be set in the shared session.
 */
package app.hotspot.task;

import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.text.TextUtils;

import app.text.StringUtils2;
import app.connection.ClientSession;
import app.connection.TcpSocket;
import app.net.UdpClient;
import app.net.UdpServer;
import app.transfer.NetworkConfig;
import app.transfer.SdkCore;
import app.transfer.SocketFactories;
import app.util.Logger;
import app.util.WifiUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SocketChannel;
import java.util.List;

public class BuildSocketTask extends IpScanTask {
    public int connectTimeout;
    public String address;
    public int port;
    public String expectedSsid;
    public ClientSession client;
    /**
     * Per-attempt connect budgets counted in 500 ms polls: 10, 20 and 40 polls give about 5, 10
     * and 20 seconds. The array is indexed by attempt number, so attemptCount must not exceed 3.
     */
    public static final int[] SOCKET_TIMEOUTS = new int[]{10, 20, 40};

    public BuildSocketTask(NetworkConfig config) {
        super(1);
        int p = config.networkInfo.port;
        // Port 0 means unset; 31637 is the same fallback that is applied again after UDP
        // discovery.
        if (p == 0) {
            p = 31637;
        }
        port = p;
        address = config.networkInfo.hostAddress;
        expectedSsid = config.networkInfo.ssid;
    }

    @Override
    public String getTaskName() {
        return "BuildSocketTask";
    }

    /**
     * Logs each line of a text file between ++++++++ and -------- markers. An IOException is
     * ignored, so a failed dump does not affect the connect.
     */
    public final void dumpFile(String path) {
        StringUtils2.logWithTag("++++++++", path, "BuildSocketTask");
        try {
            File f = new File(path);
            BufferedReader br = new BufferedReader(new FileReader(f));
            while (true) {
                String tmp = br.readLine();
                if (tmp == null) {
                    break;
                }
                Logger.logDebug("BuildSocketTask", tmp);
            }
            br.close();
        } catch (IOException e) {
        }
        StringUtils2.logWithTag("--------", path, "BuildSocketTask");
    }

    @Override
    public void run() {
        String ssid1;
        String ssid2;
        Object local_ip = session != null ? session.getAttribute("local_ip") : null;
        // A local_ip attribute already in the session makes this run succeed at once, with no
        // scan, no connect and no client extra.
        if (local_ip != null) {
            result.success = true;
            return;
        }
        super.run();
        // Everything below depends on the scan succeeding and uses localIp from the base class.
        if (result.success) {
            if (TextUtils.isEmpty(address)) {
                // fall back to the gateway, then to the .1 host of the local subnet
                address = WifiUtils.getGatewayIp();
                if (TextUtils.isEmpty(address)) {
                    String[] parts = localIp.split("\\.");
                    address = StringUtils2.appendAndBuild(new StringBuilder().append(parts[0]).append(".").append(parts[1]).append("."), parts[2], ".1");
                }
            }
            Object port_obj = session != null ? session.getAttribute("peer_port") : null;
            // peer_port must be an Integer and check_ssid a String when present; any other type
            // throws ClassCastException.
            Integer peerPort = (Integer) port_obj;
            Object check_ssid_obj = session != null ? session.getAttribute("check_ssid") : null;
            String targetSsid = (String) check_ssid_obj;
            UdpClient senderExchange = null;
            if (peerPort != null) {
                this.port = peerPort.intValue();
                if (SdkCore.debugEnabled) {
                    Logger.logDebug("BuildSocketTask", StringUtils2.startBuilder("port has got by pre task").append(this.port).toString());
                }
            } else {
                // With no peer port known, a UdpClient is opened towards the host address on a
                // port computed from expectedSsid. Once its peerPort is no longer -1, it overrides
                // port at the start of each attempt.
                senderExchange = new UdpClient(UdpServer.hashPortOffset(expectedSsid), address);
                senderExchange.open();
            }
            if (SdkCore.debugEnabled) {
                Logger.logDebug("BuildSocketTask", StringUtils2.startBuilder("start, address = ").append(address).append(" port = ").append(port).toString());
            }
            // A check_ssid attribute cuts the attempts from 3 to 2, and using them all up then
            // sets restart_hs.
            int attemptCount = targetSsid != null ? 2 : 3;
            int attempt = 0;
            // Every attempt ends in the return below except one that is retried. The code after
            // the loop runs only when cancellation is seen at this test.
            while (!cancelled) {
                connectTimeout = SOCKET_TIMEOUTS[attempt];
                if (senderExchange != null && senderExchange.peerPort != -1) {
                    this.port = senderExchange.peerPort;
                    if (port == 0) {
                        port = 31637;
                    }
                }
                int retryCount = connectTimeout;
                // The error code is reset for each attempt so a code from the previous attempt
                // does not leak into this one. A plain timeout therefore ends with code 0.
                result.setErrorCode(0);
                SocketChannel channel = null;
                try {
                    channel = SocketChannel.open();
                    Socket socket = channel.socket();
                    SocketFactories.activeFactory.configure(socket);
                    // A non-blocking connect lets the poll loop check cancelled every 500 ms. For
                    // example, the first attempt polls finishConnect() up to 10 times.
                    channel.configureBlocking(false);
                    channel.connect(new InetSocketAddress(address, port));
                    for (; retryCount > 0 && !cancelled && !channel.finishConnect(); retryCount--) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException ignored) {
                        }
                    }
                    if (!cancelled && channel.isConnected()) {
                        // The channel is switched back to blocking mode before it is wrapped in
                        // TcpSocket.
                        channel.configureBlocking(true);
                        // The session serial becomes the client's port argument; it is -1 when the
                        // task is not attached to a queue.
                        client = new ClientSession(getSessionPort());
                        client.state = new TcpSocket(channel, port);
                        result.success = true;
                        result.putExtra("client", client);
                        result.putExtra("local_ip", localIp);
                    }
                } catch (IOException ioException) {
                    result.setErrorCode(100);
                    String exceptionMessage = ioException.getMessage();
                    // Unreachable-host and unreachable-network errors, matched by errno name or
                    // message text, become code 105 and set restart_hs.
                    if (exceptionMessage != null && (exceptionMessage.contains("EHOSTUNREACH") || exceptionMessage.contains("No route to host") || exceptionMessage.contains("ENETUNREACH") || exceptionMessage.contains("Network is unreachable"))) {
                        result.setErrorCode(105);
                        putShared("restart_hs", new Object());
                        if (SdkCore.debugEnabled) {
                            dumpFile("/proc/net/arp");
                            dumpFile("/proc/net/route");
                        }
                    }
                    if (SdkCore.debugEnabled) {
                        Logger.logDebug("BuildSocketTask", new StringBuilder().append("connection exception : ").append(ioException).toString());
                    }
                }
                if (!result.success) {
                    if (!cancelled) {
                        WifiInfo wifiInfo = SdkCore.wifiManager.getConnectionInfo();
                        boolean hasAssociatedNetwork = true;
                        // A supplicant state other than COMPLETED counts as no associated network,
                        // with both SSID readings unknown.
                        if (wifiInfo == null || wifiInfo.getSupplicantState() != SupplicantState.COMPLETED) {
                            if (SdkCore.debugEnabled) {
                                Logger.logDebug("SSIDGroup", StringUtils2.startBuilder("getSupplicantState ").append(wifiInfo.getSupplicantState()).toString());
                            }
                            hasAssociatedNetwork = false;
                            ssid1 = null;
                            ssid2 = null;
                        } else {
                            ssid1 = wifiInfo.getSSID();
                            // Surrounding quotes are stripped, so "MyAp" with quotes becomes MyAp;
                            // the length check leaves a bare pair of quotes alone.
                            if (ssid1 != null && ssid1.length() > 2 && ssid1.startsWith("\"") && ssid1.endsWith("\"")) {
                                ssid1 = StringUtils2.trim(ssid1, 1, 1);
                            }
                            if (SdkCore.debugEnabled) {
                                StringUtils2.logWithTag("ssid1 = ", ssid1, "SSIDGroup");
                            }
                            // On API 26 and above an unavailable SSID reads as <unknown ssid>,
                            // matched here without regard to case and treated as unknown.
                            if (Build.VERSION.SDK_INT >= 26 && "<unknown ssid>".equalsIgnoreCase(ssid1)) {
                                ssid1 = null;
                            }
                            if (SdkCore.debugEnabled) {
                                Logger.logDebug("SSIDGroup", StringUtils2.startBuilder("getNetworkId = ").append(wifiInfo.getNetworkId()).toString());
                            }
                            // The configured-network list gives a second SSID reading for the
                            // current network id; if several entries match, the last one wins.
                            if (wifiInfo.getNetworkId() >= 0) {
                                List<WifiConfiguration> configs = SdkCore.wifiManager.getConfiguredNetworks();
                                if (configs != null) {
                                    ssid2 = null;
                                    for (WifiConfiguration config : configs) {
                                        if (config.networkId == wifiInfo.getNetworkId()) {
                                            ssid2 = config.SSID;
                                            if (ssid2.startsWith("\"") && ssid2.endsWith("\"")) {
                                                ssid2 = StringUtils2.trim(ssid2, 1, 1);
                                            }
                                            if (SdkCore.debugEnabled) {
                                                StringUtils2.logWithTag("ssid2 = ", ssid2, "SSIDGroup");
                                            }
                                        }
                                    }
                                } else {
                                    ssid2 = null;
                                }
                            } else {
                                ssid2 = null;
                            }
                            // A negative link speed or frequency also counts as not associated,
                            // even when an SSID was read.
                            if (wifiInfo.getLinkSpeed() < 0 || wifiInfo.getFrequency() < 0) {
                                if (SdkCore.debugEnabled) {
                                    Logger.logDebug("SSIDGroup", StringUtils2.startBuilder("getLinkSpeed ").append(wifiInfo.getLinkSpeed()).toString());
                                }
                                hasAssociatedNetwork = false;
                            }
                        }
                        // set when the device is on another network or has lost the expected one
                        boolean ssidMismatch = false;
                        // A mismatch needs both readings to differ from expectedSsid. It is then
                        // flagged when another SSID is known or the device is not associated.
                        // Example: expected A with ssid1 B gives 106. If both readings are unknown
                        // but the device is associated, no 106 is set and the attempt's own code
                        // stays.
                        if (!TextUtils.equals(expectedSsid, ssid1) && !TextUtils.equals(expectedSsid, ssid2)) {
                            if (TextUtils.isEmpty(ssid1)) {
                                ssid1 = !TextUtils.isEmpty(ssid2) ? ssid2 : "";
                            }
                            if (!TextUtils.isEmpty(ssid1) || !hasAssociatedNetwork) {
                                ssidMismatch = true;
                            } else {
                                ssidMismatch = false;
                            }
                        }
                        if (ssidMismatch) {
                            if (SdkCore.debugEnabled) {
                                Logger.logDebug("BuildSocketTask", "connection error code is ERROR_WIFI_DISCONNECTED");
                            }
                            result.setErrorCode(106);
                        }
                    }
                    // Everything opened by a failed attempt is released before the next attempt.
                    if (channel != null) {
                        try {
                            channel.close();
                        } catch (IOException ignored2) {
                        }
                    }
                    if (client != null) {
                        client.close();
                        client = null;
                    }
                }
                attempt++;
                if (!result.success && !cancelled) {
                    // After the last attempt, restart_hs is set only in check_ssid mode.
                    if (attempt >= attemptCount) {
                        if (targetSsid != null) {
                            putShared("restart_hs", new Object());
                        }
                    } else if (result.errorCode != 106) {
                        if (SdkCore.debugEnabled) {
                            Logger.logDebug("BuildSocketTask", "connect fail, do again");
                        }
                        int sleepCount = 2;
                        while (!cancelled && sleepCount > 0) {
                            try {
                                Thread.sleep(500);
                                sleepCount--;
                            } catch (InterruptedException e) {
                                sleepCount--;
                            }
                        }
                        continue;
                    }
                }
                if (SdkCore.debugEnabled) {
                    Logger.logDebug("BuildSocketTask", StringUtils2.startBuilder("connect to host done ").append(result).toString());
                }
                if (senderExchange != null) {
                    senderExchange.close();
                }
                return;
            }
            // Cancellation at the loop test reports error code 0 without success.
            result.setErrorCode(0);
            if (SdkCore.debugEnabled) {
                Logger.logDebug("BuildSocketTask", "join wifi cancel");
            }
            if (senderExchange != null) {
                senderExchange.close();
            }
        }
    }
}
