/*
 * Joins an existing Wi-Fi Direct group as a client and opens a TCP connection to its group owner.
 * run drives a loop over stateQueue on the calling thread: it removes a stale group (or cancels a
 * pending connect) and then connects with the network name and a passphrase. It then waits for
 * connection info, which the CONNECTION_STATE_CHANGE receiver requests, and connects a socket with
 * retries. connectRequested, joinAttempted, hostAddress and the retry counters are shared between
 * the loop and the callbacks. On success the result carries the local P2P IP and a ClientSession;
 * on failure the controller is unregistered and the Wi-Fi socket factory is restored.
 */
package app.wifi.direct;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.text.TextUtils;

import app.connection.ClientSession;
import app.connection.HotspotManager;
import app.connection.TcpSocket;
import app.hotspot.task.WifiTask;
import app.transfer.NetworkConfig;
import app.transfer.SdkCore;
import app.transfer.SocketFactories;
import app.util.Logger;
import app.util.WifiUtils;

import com.brivanix.sdk.api.DmConnectionState;
import com.brivanix.sdk.api.DmNetworkInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SocketChannel;
import java.util.Objects;

public class P2pJoinTask extends WifiTask implements WifiP2pManager.ConnectionInfoListener, WifiTask.StateProvider {
    /**
     * Set by stop; it ends connectSocket's wait early and makes that call fail.
     */
    public boolean cancelled;
    /**
     * True from issuing a connect until that connect fails. While it is false the receiver ignores
     * broadcasts, and while it is true task 3 does not issue a second connect.
     */
    public boolean connectRequested;
    public WifiDirectController controller;
    public String hostAddress;
    /**
     * Only the first task 6 attempts a socket connection; later socket retries go through task 5
     * and reuse hostAddress.
     */
    public boolean joinAttempted;
    public DmNetworkInfo networkInfo;
    public int port;
    public ClientSession socketConnection;
    public BroadcastReceiver connectionStateReceiver = new BroadcastReceiver() {
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            // Connection changes are answered by re-querying connection info with this task as
            // listener, which leads to onConnectionInfoAvailable.
            if ("android.net.wifi.p2p.CONNECTION_STATE_CHANGE".equals(intent.getAction())) {
                P2pJoinTask joinTask = P2pJoinTask.this;
                if (!joinTask.connectRequested) {
                    return;
                }
                joinTask.controller.requestConnectionInfo(joinTask);
            }
        }
    };
    public TaskQueue stateQueue = new TaskQueue();
    public String passphrase;
    /**
     * Decremented before each task-5 attempt, so starting at 10 it allows 9 retries after the
     * first socket attempt.
     */
    public int remainingRetries = 10;
    /**
     * Three retries after the first failed connect: the counter goes 3, 2, 1, 0, and the fourth
     * failure ends the run with 502.
     */
    public int connectRetries = 3;

    public P2pJoinTask(WifiDirectController controller, NetworkConfig networkConfig) {
        this.controller = controller;
        DmNetworkInfo network = networkConfig.networkInfo;
        this.networkInfo = network;
        int port = network.port;
        this.port = port;
        // A zero port falls back to the default 31637, the same default that connectSocket uses.
        if (port == 0) {
            this.port = 31637;
        }
        // For an unsecured network, the configured ssid string is used as the passphrase.
        if (network.secured) {
            this.passphrase = network.getPassphrase();
        } else {
            this.passphrase = networkConfig.ssid;
        }
    }

    @Override // app.hotspot.task.WifiTask
    public String getTaskName() {
        return "WifiDirectJoinTask";
    }

    @Override // app.hotspot.task.WifiTask.StateProvider
    public DmConnectionState getState() {
        return this.result.success ? DmConnectionState.STATE_P2P_JOIN : DmConnectionState.STATE_IDLE;
    }

    @Override // app.hotspot.task.WifiTask
    public void stop() {
        // The flag makes a running connectSocket give up. Clearing the queue first drops pending
        // timeouts and retries, and the finish then ends run with error code 0.
        this.cancelled = true;
        this.stateQueue.clearTasks();
        this.stateQueue.finish(0, 0, null);
    }

    /**
     * Uses a non-blocking connect so the wait can be cut short by stop. This gives at most about
     * 20 s before the attempt is abandoned.
     */
    public final boolean connectSocket(String host, int port) {
        SocketFactories.useNormalFactory();
        this.result.setErrorCode(0);
        if (port == 0) {
            port = 31637;
        }
        SocketChannel channel = null;
        try {
            channel = SocketChannel.open();
            Socket socket = channel.socket();
            SocketFactories.activeFactory.configure(socket);
            channel.configureBlocking(false);
            channel.connect(new InetSocketAddress(host, port));
            // wait up to 40 x 500 ms for the non-blocking connect to complete
            for (int tries = 40; tries > 0 && !this.cancelled && !channel.finishConnect(); tries--) {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                }
            }
            // The loop also ends on cancel or after 40 tries, so success needs both a completed
            // connection and no cancel; the channel is then switched back to blocking for
            // TcpSocket.
            if (!this.cancelled && channel.isConnected()) {
                channel.configureBlocking(true);
                this.socketConnection = new ClientSession(getSessionPort());
                this.socketConnection.state = new TcpSocket(channel, port);
                return true;
            }
        } catch (IOException e) {
        }
        // Any failure, including an IOException from finishConnect, closes the channel. It also
        // closes and clears any session left from an earlier attempt.
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException e) {
            }
        }
        ClientSession session = this.socketConnection;
        if (session != null) {
            session.close();
            this.socketConnection = null;
        }
        return false;
    }

    @Override // android.net.wifi.p2p.WifiP2pManager.ConnectionInfoListener
    public void onConnectionInfoAvailable(WifiP2pInfo info) {
        if (info != null && SdkCore.debugEnabled) {
            Logger.logWarning("WifiDirectJoinTask", "onConnectionInfoAvailable : isGroupOwner ----  " + info.isGroupOwner + " ---- group address:" + info.groupOwnerAddress);
        }
        // A joining device must be a client, so missing info, or info showing this device as
        // owner, ends the run with 502.
        if (info == null || info.isGroupOwner) {
            this.stateQueue.finish(0, 502, null);
        } else if (info.groupFormed) {
            this.stateQueue.removeTasks(4);
            this.stateQueue.finish(6, 0, info);
        }
    }

    @Override // app.hotspot.task.WifiTask
    @TargetApi(29)
    public void run() {
        HotspotManager.getInstance().saveState(true);
        // The controller is registered before the first task, and the receiver before the loop, so
        // no state change during the connect is missed.
        this.controller.register();
        this.stateQueue.send(2);
        IntentFilter f = new IntentFilter();
        f.addAction("android.net.wifi.p2p.CONNECTION_STATE_CHANGE");
        SdkCore.appContext.registerReceiver(this.connectionStateReceiver, f);
        while (true) {
            TaskQueue.Task task = this.stateQueue.takeNext();
            int i = task.what;
            if (i == 0) {
                if (SdkCore.debugEnabled) {
                    Logger.logDebug("WifiDirectJoinTask", "p2p cancel");
                }
                this.result.setErrorCode(task.arg1);
                break;
            }
            // Task 1 runs after removeGroup fails. Either result of cancelConnect moves on to
            // connecting.
            if (i == 1) {
                this.controller.cancelConnect(new WifiP2pManager.ActionListener() {
                    @Override // android.net.wifi.p2p.WifiP2pManager.ActionListener
                    public void onSuccess() {
                        P2pJoinTask.this.stateQueue.send(3);
                    }

                    @Override // android.net.wifi.p2p.WifiP2pManager.ActionListener
                    public void onFailure(int reason) {
                        P2pJoinTask.this.stateQueue.send(3);
                    }
                });
                continue;
            }
            if (i == 2) {
                this.controller.removeGroup(new WifiP2pManager.ActionListener() {
                    @Override // android.net.wifi.p2p.WifiP2pManager.ActionListener
                    public void onSuccess() {
                        P2pJoinTask.this.stateQueue.send(3);
                    }

                    @Override // android.net.wifi.p2p.WifiP2pManager.ActionListener
                    public void onFailure(int reason) {
                        P2pJoinTask.this.stateQueue.send(1);
                    }
                });
                continue;
            }
            // The guard stops a repeated task 3, for example from a retry, from issuing a second
            // connect while one is pending. Each new connect arms its own 15 s timeout.
            if (i == 3) {
                if (!this.connectRequested) {
                    this.stateQueue.enqueueDelayed(4, 15000L);
                    this.connectRequested = true;
                    WifiP2pConfig.Builder builder = new WifiP2pConfig.Builder();
                    try {
                        builder.setNetworkName(this.networkInfo.ssid);
                    } catch (Exception e) {
                        // An exception from setNetworkName ends the run with 502 and no connect is
                        // attempted.
                        this.result.setErrorCode(502);
                        break;
                    }
                    if (!TextUtils.isEmpty(this.passphrase)) {
                        builder.setPassphrase(this.passphrase);
                    } else {
                        // A fixed default passphrase is used when none is known.
                        builder.setPassphrase("12345678");
                    }
                    this.controller.deletePersistentGroups();
                    WifiP2pConfig config = builder.build();
                    WifiP2pManager.ActionListener connectListener = new WifiP2pManager.ActionListener() {
                        @Override // android.net.wifi.p2p.WifiP2pManager.ActionListener
                        public void onSuccess() {
                        }

                        @Override // android.net.wifi.p2p.WifiP2pManager.ActionListener
                        public void onFailure(int reason) {
                            int i3;
                            // Clearing the flag allows the next task 3 to connect again; that
                            // retry starts from task 2 after 1 s, so the group is removed first.
                            P2pJoinTask.this.connectRequested = false;
                            String reasonText;
                            if (reason == 0) {
                                reasonText = "error";
                            } else if (reason == 1) {
                                reasonText = "p2p_unSupported";
                            } else {
                                reasonText = "p2p_busy";
                            }
                            Logger.logError("WifiDirectJoinTask", "conn faild:reason_code:" + reason + ",reason msg: " + reasonText);
                            if (P2pJoinTask.this.connectRetries == 0) {
                                P2pJoinTask.this.stateQueue.finish(0, 502, null);
                                return;
                            }
                            P2pJoinTask p2pJoinTask = P2pJoinTask.this;
                            i3 = p2pJoinTask.connectRetries;
                            p2pJoinTask.connectRetries = i3 - 1;
                            P2pJoinTask.this.stateQueue.enqueueDelayed(2, 1000L);
                        }
                    };
                    P2pManagerHolder holder = this.controller.holder;
                    Objects.requireNonNull(holder);
                    try {
                        WifiP2pManager manager = holder.manager;
                        // If the manager or channel is null, no connect is issued, and the run
                        // ends with 503 when the 15 s timeout fires.
                        if (manager != null) {
                            WifiP2pManager.Channel p2pChannel = holder.channel;
                            if (p2pChannel != null) {
                                manager.connect(p2pChannel, config, connectListener);
                            }
                        }
                    } catch (Exception e) {
                        // An exception is handled as a connect failure with reason 0, so it uses
                        // up the same retry count.
                        connectListener.onFailure(0);
                        Logger.logError("p2p", "connect " + e);
                    }
                }
                continue;
            }
            if (i == 4) {
                // Task 4 is the 15 s connect timeout, which onConnectionInfoAvailable removes once
                // a group forms.
                this.result.setErrorCode(503);
                break;
            }
            if (i == 6) {
                if (this.joinAttempted) {
                    continue;
                }
                // The owner address is taken from the connection info when present. Otherwise it
                // is derived from this device's P2P address.
                InetAddress group = ((WifiP2pInfo) task.obj).groupOwnerAddress;
                String ip;
                if (group != null) {
                    ip = group.getHostAddress();
                } else {
                    String localIp = WifiUtils.getP2pIp();
                    if (!TextUtils.isEmpty(localIp)) {
                        String[] split = localIp.split("\\.");
                        if (SdkCore.debugEnabled) {
                            Logger.logWarning("WifiDirectJoinTask", "get host ip by local ip " + localIp);
                        }
                        // assume the group owner is .1 in the local subnet
                        if (split.length == 4) {
                            ip = split[0] + "." + split[1] + "." + split[2] + ".1";
                        } else {
                            ip = null;
                        }
                    } else {
                        ip = null;
                    }
                }
                this.hostAddress = ip;
                // With no host found, connection info is requested again and the loop waits for
                // the next task 6.
                if (ip == null) {
                    this.controller.requestConnectionInfo(this);
                    continue;
                }
                if (!connectSocket(ip, this.port)) {
                    // The flag is set even when the socket fails, so later connection-info
                    // callbacks are ignored and only task 5 retries, once a second.
                    this.joinAttempted = true;
                    this.stateQueue.enqueueDelayed(5, 1000L);
                    continue;
                }
                this.joinAttempted = true;
                // Success publishes the local P2P IP and the open ClientSession, then breaks out
                // of the loop.
                this.result.success = true;
                this.result.putExtra("local_ip", WifiUtils.getP2pIp());
                this.result.putExtra("client", this.socketConnection);
                putShared("local_ip", "p2p:ready");
            } else {
                if (i != 5) {
                    continue;
                }
                // The counter is decremented before the check, so the last try happens when it
                // reaches 1.
                int retriesLeft = --this.remainingRetries;
                String address = this.hostAddress;
                if (address != null && retriesLeft > 0) {
                    if (!connectSocket(address, this.port)) {
                        this.stateQueue.enqueueDelayed(5, 1000L);
                        continue;
                    }
                    this.result.success = true;
                    this.result.putExtra("local_ip", WifiUtils.getP2pIp());
                    this.result.putExtra("client", this.socketConnection);
                    putShared("local_ip", "p2p:ready");
                } else {
                    // Error 100 means either no host address or no retries left.
                    this.result.setErrorCode(100);
                }
            }
            break;
        }
        // Unregistering the receiver can throw if it is not registered; that exception is ignored.
        try {
            SdkCore.appContext.unregisterReceiver(this.connectionStateReceiver);
        } catch (Exception e2) {
        }
        // On success the controller stays registered and the normal socket factory stays active
        // for the open session.
        if (!this.result.success) {
            this.controller.unregister();
            SocketFactories.useWifiFactory();
        }
    }
}
