/*
 * Prepares to accept a peer over an existing WLAN. It binds a ConnectionServer on an available
 * port and publishes it together with this device's Wi-Fi address and the peer's IP.
 */
package app.hotspot.task;

import com.brivanix.sdk.api.DmConnectionState;
import com.brivanix.sdk.api.DmWlanUser;

import app.connection.ConnectionServer;
import app.util.WifiUtils;

public class StartWlanTask extends WifiTask implements WifiTask.StateProvider {
    public String peerIp;
    public ConnectionServer server;
    public boolean cancelled;

    public StartWlanTask(DmWlanUser peer) {
        this.peerIp = peer.ip;
    }

    @Override
    public String getTaskName() {
        return "StartWlanTask";
    }

    @Override
    public DmConnectionState getState() {

        if (result.success) {
            return DmConnectionState.STATE_WLAN_START;
        }
        return DmConnectionState.STATE_IDLE;
    }

    @Override
    public void stop() {
        cancelled = true;
    }

    @Override
    public void run() {
        // stop() only has an effect before run() starts; once past this check, the task completes.
        if (cancelled) {
            result.setErrorCode(0);
            return;
        }
        server = new ConnectionServer(getSessionPort());
        int gcSessionPort = server.bindAvailablePort();
        // if there is no available port
        if (gcSessionPort < 0) {
            // On failure the server is stopped here; on success it is handed on through the
            // "server" extra.
            server.stop();
            result.setErrorCode(200);
            return;
        }

        result.success = true;
        result.putExtra("server", server);
        result.putExtra("local_ip", WifiUtils.getWifiIpAddress());
        result.putExtra("peer_ip", peerIp);
    }
}
