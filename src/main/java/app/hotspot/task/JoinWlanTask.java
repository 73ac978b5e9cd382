/*
 * Opens a TCP connection to a peer at a given address and port and wraps it in a ClientSession,
 * which the result carries under "client". run() makes up to three non-blocking connect attempts,
 * polling finishConnect every 500 ms for 10, 20 and then 40 rounds (about 5, 10 and 20 seconds),
 * with about a one-second pause between attempts. stop() only sets a flag that the polling, the
 * pause and each new attempt check, so cancellation takes effect within about half a second.
 */
package app.hotspot.task;

import app.text.StringUtils2;
import app.connection.ClientSession;
import app.connection.TcpSocket;
import app.transfer.SdkCore;
import app.transfer.SocketFactories;
import app.util.Logger;
import app.util.WifiUtils;

import com.brivanix.sdk.api.DmConnectionState;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SocketChannel;

public class JoinWlanTask extends WifiTask implements WifiTask.StateProvider {
    public ClientSession client;
    /**
     * Poll counts for attempts one to three; run() indexes it by attempt number, so it must have
     * at least three entries.
     */
    public static final int[] retryDelays = new int[]{10, 20, 40};
    public boolean cancelled;
    public int remainingRetries;

    public String hostAddress;
    public int port;

    public JoinWlanTask(String hostAddress, int port) {
        this.hostAddress = hostAddress;
        this.port = port;
        if (port == 0) this.port = 31637;
    }

    @Override
    public String getTaskName() {
        return "JoinWlanTask";
    }

    @Override
    public DmConnectionState getState() {
        if (result.success) {
            return DmConnectionState.STATE_WLAN_JOIN;
        }
        return DmConnectionState.STATE_IDLE;
    }

    @Override
    public void stop() {
        cancelled = true;
    }

    @Override
    public void run() {
        if (SdkCore.debugEnabled) {
            StringUtils2.appendAndLog(StringUtils2.newBuilder("join wlan "), hostAddress, "JoinWlanTask");
        }

        for (int i = 0; i < 3; i++) {
            if (cancelled) {
                result.setErrorCode(0);
                if (SdkCore.debugEnabled) {
                    Logger.logDebug("JoinWlanTask", "join wlan cancel");
                }
                break;
            }
            // Holds this attempt's poll budget; for example, 20 rounds of 500 ms for the second
            // attempt.
            remainingRetries = retryDelays[i];
            // The error code is reset for each attempt, so a timeout without an IOException ends
            // with code 0 rather than an earlier 100.
            result.setErrorCode(0);
            SocketChannel socketChannel = null;
            try {
                socketChannel = SocketChannel.open();
                Socket socket = socketChannel.socket();
                SocketFactories.activeFactory.configure(socket);
                // Non-blocking mode lets connect() return at once, so the polling below can watch
                // the cancelled flag.
                socketChannel.configureBlocking(false);
                socketChannel.connect(new InetSocketAddress(hostAddress, port));
                for (int j = remainingRetries; j > 0 && !cancelled; j--) {
                    if (socketChannel.finishConnect()) {
                        break;
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ignored) {
                    }
                }
                // A connection that has not completed after the last poll counts as a failed
                // attempt.
                if (!cancelled && socketChannel.isConnected()) {
                    // The channel is switched back to blocking before it is wrapped in TcpSocket.
                    socketChannel.configureBlocking(true);

                    client = new ClientSession(getSessionPort());
                    client.state = new TcpSocket(socketChannel, port);
                    result.success = true;
                    result.putExtra("client", client);
                    result.putExtra("local_ip", WifiUtils.getWifiIpAddress());
                }
            } catch (IOException e) {
                Logger.logError("JoinWlanTask", " join wlan " + e);
                // Connection errors from connect or finishConnect surface here as IOException and
                // set code 100.
                result.setErrorCode(100);
            }
            if (!result.success) {
                // A failed attempt closes its channel, so each retry starts with a fresh socket.
                if (socketChannel != null) {
                    try {
                        socketChannel.close();
                    } catch (IOException ignored) {

                    }
                }
                if (client != null) {
                    client.close();
                    client = null;
                }
            }
            // Ends after success, after cancellation, or after the third attempt (i is 2).
            if (result.success || cancelled || i >= 2) {
                if (SdkCore.debugEnabled) {
                    Logger.logDebug("JoinWlanTask", StringUtils2.newBuilder("join wlan done ").append(result).toString());
                }
                return;
            }
            if (SdkCore.debugEnabled) {
                Logger.logDebug("JoinWlanTask", "wait for next");
            }

            // Two 500 ms sleeps, cut short on cancellation; the loop head then records code 0 and
            // stops.
            for (int k = 2; !cancelled && k > 0; k--) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ignored) {
                }
            }
        }
    }
}
