/*
 * Runs the device's connection lifecycle on one handler thread. Requests to start a hotspot, join
 * one, join or start a WLAN group, start Wi-Fi Direct, stop, restore or initialise arrive as
 * messages, and each becomes a TaskQueue of WifiTask steps that a TaskRunner executes. Finished
 * tasks and finished queues come back through the same handler. handleTaskDone moves the
 * ConnectionContext to the state a task reports and wires up servers, sockets and callbacks from
 * its result extras, while handleTaskGroupDone turns the outcome into an SDK state, a retry or a
 * stop. Scanning, WLAN announcing and BLE work are held or released through numbered reason flags
 * that the flow sets and clears in pairs.
 */
package app.connection;

import android.annotation.TargetApi;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import app.ble.BleAdvertiser;
import app.flags.ModeFlags;
import app.flags.ScanFlags;
import app.hotspot.task.AutoJoinHotspotTask;
import app.hotspot.task.AutoStartHotspotTask;
import app.hotspot.task.BuildSocketTask;
import app.hotspot.task.InitTask;
import app.hotspot.task.IpScanTask;
import app.hotspot.task.JoinHotspotTask;
import app.hotspot.task.JoinHotspotTaskForQ;
import app.hotspot.task.JoinWlanTask;
import app.hotspot.task.LeaveHotspotTask;
import app.hotspot.task.LeaveHotspotTaskForQ;
import app.hotspot.task.PreStopTask;
import app.hotspot.task.Request;
import app.hotspot.task.RestoreTask;
import app.hotspot.task.Result;
import app.hotspot.task.SignalHolder;
import app.hotspot.task.StartHotspotTask;
import app.hotspot.task.StartWlanTask;
import app.hotspot.task.StopHotspotTask;
import app.hotspot.task.SyncState;
import app.hotspot.task.TaskQueue;
import app.hotspot.task.TaskRunner;
import app.hotspot.task.WaitSignalTask;
import app.hotspot.task.WifiNetworkCallback;
import app.hotspot.task.WifiTask;
import app.hotspot.task.WlanStopTask;
import app.wifi.BroadcastHub;
import app.text.StringUtils2;
import app.transfer.ControlCommand;
import app.transfer.DeviceInfo;
import app.transfer.Peer;
import app.transfer.SdkCore;
import app.transfer.Session;
import app.transfer.SocketFactories;
import app.udp.Message2;
import app.udp.UdpSender;
import app.util.Logger;
import app.util.LocalAddressStore;
import app.util.NetworkUtils;
import app.util.WifiUtils;
import app.wifi.direct.P2pStartTask;
import app.wifi.direct.WifiDirectController;
import app.wifi.direct.WifiDirectStopTask;

import com.brivanix.sdk.api.DmConnectionState;
import com.brivanix.sdk.api.DmNetworkInfo;
import com.brivanix.sdk.api.DmSDKState;
import com.brivanix.sdk.api.DmWlanUser;
import com.brivanix.sdk.ble.BleWifiScanner;
import com.brivanix.sdk.core.DmMessageActor;
import com.brivanix.sdk.wlan.DmWlanService;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the listener interfaces of the scanner, the WLAN service, the socket server, the
 * signal lock and the state machine, so every callback reaches this one object; most of them
 * forward their work to the handler thread through postMessage.
 */
@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class DmConnectionManager implements ConnectionListener, TaskRunner.Host, WifiScanner.ScanListener, ConnectionManager.Host, DmWlanService.UserListener, SignalLock.Listener, StateHandler.StateListener, BleWifiScanner.ResultListener {
    /**
     * Set from a task's "server" result extra; it is stopped and nulled when a PreStopTask
     * completes or when prepareTaskGroup tears down an active connection.
     */
    public ConnectionServer server;
    /**
     * Latched by the first requestShutdown call; every later call returns without doing anything.
     */
    public boolean shutdownRequested;
    /**
     * Stays null until startTaskGroup first needs it, so handleNewCommand treats a null runner the
     * same as an idle one.
     */
    public TaskRunner taskThread;
    /**
     * The newest accepted request, which may differ from the owner of the queue still running;
     * handleTaskGroupDone compares the two to decide whether the finished queue still matters.
     */
    public Request currentCommand;
    /**
     * Filled from the "network_callback" extra of a join task and passed to LeaveHotspotTaskForQ
     * on teardown; it is cleared when the context returns to idle.
     */
    public WifiNetworkCallback networkCallback;
    /**
     * Filled from the "p2p_network" extra and handed to the BLE advertiser; it is cleared when the
     * context returns to idle.
     */
    public Session p2pNetwork;
    /**
     * Guarded by stateLock; onSessionClosed clears it when the closing lock's count matches.
     */
    public SignalLock pendingRequest;
    /**
     * Remembers the current background mode, so a repeated enter or exit message changes no flags
     * a second time.
     */
    public boolean inBackground;
    public Object stateLock = new Object();
    /**
     * Dispatches on message.what and always returns true, so the handler never falls back to its
     * own handleMessage. The callback runs on the handler thread, either through the handler or
     * inline from postMessage.
     */
    public Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // 2002 is a new request, 2001 a finished task queue, 2004 a WLAN invite, 2000 a
            // finished task, 1002 a closed socket and 2007 a new socket; the other codes toggle
            // scanning, background mode and BLE.
            if (message.what == 2002) {
                handleNewCommand((Request) message.obj);
            } else if (message.what == 2001) {
                handleTaskGroupDone((TaskQueue) message.obj);
            } else if (message.what == 2004) {
                handleWlanInvite((DmWlanUser) message.obj);
            } else if (message.what == 2000) {
                WifiTask task2 = (WifiTask) message.obj;
                DmConnectionManager.handleTaskDone(DmConnectionManager.this, task2);
            } else if (message.what == 1002) {
                handleConnectionRemove((ClientSession) message.obj);
            } else if (message.what == 2007) {
                DmConnectionManager.this.addConnection((ClientSession) message.obj);
            } else if (message.what == 2009) {
                // When Wi-Fi scanning is enabled, the interval becomes 10000 ms, or 20000 ms when
                // longInterval is set, and reason 1 is cleared; when disabled, reason 1 is set to
                // hold scanning.
                if (DmConnectionManager.this.wifiSettings.enabled) {
                    HotspotManager.getInstance().saveState(true);
                    WifiScanner wifiScanner = DmConnectionManager.this.scanner;
                    boolean longInterval = DmConnectionManager.this.wifiSettings.longInterval;
                    synchronized (wifiScanner) {
                        if (!longInterval) {
                            wifiScanner.scanIntervalMs = 10000;
                        } else {
                            wifiScanner.scanIntervalMs = 20000;
                        }
                        // Removing any queued 2001 first leaves exactly one immediate scan
                        // message, and the kick is sent only while the scanner's state collection
                        // is empty.
                        if (wifiScanner.state.isEmpty()) {
                            wifiScanner.handler.removeMessages(2001);
                            Handler scanHandler = wifiScanner.handler;
                            scanHandler.sendMessage(scanHandler.obtainMessage(2001, 0, 0));
                        }
                    }
                    DmConnectionManager.this.scanner.clearFlag(1);
                } else {
                    DmConnectionManager.this.scanner.setFlag(1);
                }
            } else if (message.what == 2015) {
                // Mirrors the WLAN setting into reason 1 of the WLAN service: enabled posts the
                // set, disabled posts the clear.
                if (DmConnectionManager.this.wifiSettings.wlanEnabled) {
                    DmConnectionManager.this.wlanService.postSetFlag(1);
                } else {
                    DmConnectionManager.this.wlanService.postClearFlag(1);
                }
            } else if (message.what == 2012) {
                if (SdkCore.debugEnabled) {
                    Logger.logDebug("DmConnectionManager", " exit background isInBackground " + DmConnectionManager.this.inBackground);
                }
                // Leaving the background releases reason 2 everywhere entering it set it: scanner
                // flag, WLAN request, enable and posted flags, and BLE scan reason.
                if (DmConnectionManager.this.inBackground) {
                    DmConnectionManager.this.inBackground = false;
                    DmConnectionManager.this.scanner.clearFlag(2);
                    DmConnectionManager.this.wlanService.clearRequestFlag(2);
                    DmConnectionManager.this.wlanService.postSetFlag(2);
                    DmConnectionManager.this.wlanService.clearEnableFlag(2);
                    DmConnectionManager.this.bleScanner.removeScanReason(2);
                }
            } else if (message.what == 2011) {
                if (SdkCore.debugEnabled) {
                    Logger.logDebug("DmConnectionManager", " enter background isInBackground " + DmConnectionManager.this.inBackground);
                }
                // Entering the background holds reason 2 on the scanner, the WLAN service and the
                // BLE scanner; the inBackground check keeps repeated messages from stacking.
                if (!DmConnectionManager.this.inBackground) {
                    DmConnectionManager.this.inBackground = true;
                    DmConnectionManager.this.scanner.setFlag(2);
                    DmConnectionManager.this.wlanService.setRequestFlag(2);
                    DmConnectionManager.this.wlanService.postClearFlag(2);
                    DmConnectionManager.this.wlanService.setEnableFlag(2);
                    DmConnectionManager.this.bleScanner.addScanReason(2);
                }
            } else if (message.what == 2013) {
                // BLE advertising reason 1 tracks the setting: enabled removes it, disabled adds
                // it.
                if (DmConnectionManager.this.bleSettings.enabled) {
                    DmConnectionManager.this.bluetoothManager.removeReason(1);
                } else {
                    DmConnectionManager.this.bluetoothManager.addReason(1);
                }
            } else if (message.what == 2014) {
                DmConnectionManager.this.bleScanner.addScanReason(1);
            } else if (message.what == 0) {
                // The constructor sends message 0 last, so the manager starts with reason 1 held
                // on every scanner and advertiser until the settings messages release it.
                DmConnectionManager.this.shutdown(true);
            }
            return true;
        }

        // Validates a request, installs it as currentCommand and publishes the matching SDK state.
        // A stop (type 4) with source 0 takes the context's current code; any other source must be
        // current, so with code 7 a stop naming 5 is dropped. A stop that arrives while a stop or
        // restore is current is dropped as a duplicate. With no runner or an idle one,
        // canRunCommand gates the request before it runs. While a queue is still running, the
        // request only waits as currentCommand, and handleTaskGroupDone runs it later.
        private void handleNewCommand(Request command) {
            if (SdkCore.debugEnabled) {
                Logger.logDebug("DmConnectionManager", "handleNewCommand " + command.type);
            }
            if (command.type == 4) {
                if (command.getStopInfo().source == 0) {
                    command.getStopInfo().source = DmConnectionManager.this.stateMachine.code;
                } else if (!DmConnectionManager.this.stateMachine.isCurrentCode(command.getStopInfo().source)) {
                    if (SdkCore.debugEnabled) {
                        Logger.logDebug("DmConnectionManager", "invalid stop cmd : source cmd = " + command.getStopInfo().source + ",currentCmd " + DmConnectionManager.this.stateMachine.code);
                    }
                    return;
                }
                Request current = DmConnectionManager.this.currentCommand;
                if (current != null) {
                    if (current.type == 5 || current.type == 4) {
                        if (SdkCore.debugEnabled) {
                            Logger.logDebug("DmConnectionManager", "stop cmd is duplicate : " + DmConnectionManager.this.currentCommand.type);
                        }
                        return;
                    }
                }
            }
            TaskRunner taskRunner = DmConnectionManager.this.taskThread;
            if (taskRunner == null) {
                if (!DmConnectionManager.this.canRunCommand(command)) {
                    return;
                }
                DmConnectionManager.this.currentCommand = command;
                DmConnectionManager.this.runCurrentCommand();
            } else if (!taskRunner.isIdle()) {
                // Every request except the init request (type 6) stops each task of the running
                // queue under the runner's lock, so the queue finishes early and hands control
                // back through message 2001.
                if (command.type != 6) {
                    TaskRunner runner = DmConnectionManager.this.taskThread;
                    synchronized (runner.lock) {
                        TaskQueue queue = runner.queue;
                        if (queue != null) {
                            for (WifiTask task : queue.tasks) {
                                task.stop();
                            }
                        }
                    }
                }
                DmConnectionManager.this.currentCommand = command;
                if (SdkCore.debugEnabled) {
                    Logger.logDebug("DmConnectionManager", "handleNewCommand wait ");
                }
            } else {
                if (!DmConnectionManager.this.canRunCommand(command)) {
                    return;
                }
                DmConnectionManager.this.currentCommand = command;
                DmConnectionManager.this.runCurrentCommand();
            }
            // This point is reached only when the request was accepted. Start and join types first
            // call setCommandSource with their serial, which sends a cancel for the previous code,
            // and then report their in-progress state; stop and restore report STOPPED with the
            // stop reason.
            Request current = DmConnectionManager.this.currentCommand;
            if (current.type == 0) {
                DmConnectionManager.this.setCommandSource(current.serial);
                DmConnectionManager.this.setConnectionState(DmSDKState.STATE_WIFI_STARTING, 0);
            } else if (current.type == 1) {
                DmConnectionManager.this.setCommandSource(current.serial);
                DmConnectionManager.this.setConnectionState(DmSDKState.STATE_WIFI_LINKING, 0);
            } else if (current.type == 2) {
                DmConnectionManager.this.setCommandSource(current.serial);
                DmConnectionManager.this.setConnectionState(DmSDKState.STATE_HMS_LINKING, 0);
            } else if (current.type == 3) {
                DmConnectionManager.this.setCommandSource(current.serial);
                DmConnectionManager.this.setConnectionState(DmSDKState.STATE_P2P_STARTING, 0);
            } else if (current.type == 4 || current.type == 5) {
                DmConnectionManager.this.setConnectionState(DmSDKState.STATE_STOPPED, current.getStopInfo().reason);
            }
        }

        // While the context is neither init nor idle, an invite whose inviteType is 0 gets a
        // refusal; invites of any other type are dropped silently. A free device forwards the user
        // to each listener's onUserJoined instead.
        private void handleWlanInvite(DmWlanUser user) {
            if (!DmConnectionManager.this.stateMachine.isInit() && !DmConnectionManager.this.stateMachine.isIdle()) {
                if (SdkCore.debugEnabled) {
                    StringUtils2.logWithTag("handleWlanInvite busy ", user.ip, "DmConnectionManager");
                }
                if (user.inviteType == 0) {
                    DmWlanService service = DmConnectionManager.this.wlanService;
                    String target = user.ip;
                    UdpSender sender = service.getSender();
                    if (sender != null) {
                        try {
                            DmWlanUser localUser = service.userGroup.localUser;
                            // The refusal carries the local user, isGranted false and reason 0. It
                            // is wrapped in a packet and then in a UDP message addressed to the
                            // inviter's ip. With no sender, no reply goes out, and a JSONException
                            // is only printed.
                            JSONObject object = new JSONObject();
                            object.put("user", localUser.toString());
                            object.put("isGranted", false);
                            object.put("reason", 0);
                            Packet packet = DmMessageActor.buildPacket(1, object.toString(), null);
                            packet.priority = 12;
                            Message2 udpPacket = new Message2(2, null);
                            udpPacket.dest = target;
                            udpPacket.writePayload(packet);
                            sender.enqueue(udpPacket);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                if (SdkCore.debugEnabled) {
                    StringUtils2.logWithTag("handleWlanInvite ", user.ip, "DmConnectionManager");
                }
                for (app.transfer.ConnectionListener listener : DmConnectionManager.this.listeners.listeners) {
                    listener.onUserJoined(user);
                }
            }
        }

        // Ignores sessions whose id is no longer the current code, and sessions marked notified,
        // which addConnection closed on purpose. For a Wi-Fi join, it compares the network the
        // device is on with the SSID the join aimed for, then either reconnects, stops the group
        // or passes the removal to the current state.
        private void handleConnectionRemove(ClientSession session) {
            boolean handled = false;
            if (!DmConnectionManager.this.stateMachine.isCurrentCode(session.id)) {
                return;
            }
            if (!session.notified) {
                if (DmConnectionManager.this.stateMachine.isWifiJoin()) {
                    boolean linkValid;
                    WifiInfo connectionInfo = SdkCore.wifiManager.getConnectionInfo();
                    String ssid0 = null;
                    String ssid1 = null;
                    // A link that is not COMPLETED counts as invalid, and both SSIDs stay null.
                    if (connectionInfo == null || connectionInfo.getSupplicantState() != SupplicantState.COMPLETED) {
                        if (SdkCore.debugEnabled) {
                            Logger.logDebug("SSIDGroup", "getSupplicantState " + connectionInfo.getSupplicantState());
                        }
                        linkValid = false;
                    } else {
                        String ssid = connectionInfo.getSSID();
                        // The platform reports SSIDs wrapped in double quotes, so "\"AP-1\"" is
                        // cut to AP-1; an unquoted or very short value is used as is.
                        if (ssid != null && ssid.length() > 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                            ssid0 = StringUtils2.cut(ssid, 1, 1);
                        } else {
                            ssid0 = ssid;
                        }
                        if (SdkCore.debugEnabled) {
                            StringUtils2.logWithTag("ssid1 = ", ssid0, "SSIDGroup");
                        }
                        // From API 26 the platform may report the placeholder "<unknown ssid>"
                        // instead of a name, so that value is treated as no name at all.
                        if (Build.VERSION.SDK_INT >= 26 && "<unknown ssid>".equalsIgnoreCase(ssid0)) {
                            ssid0 = null;
                        }
                        if (SdkCore.debugEnabled) {
                            Logger.logDebug("SSIDGroup", "getNetworkId = " + connectionInfo.getNetworkId());
                        }
                        // The configured-networks list, which may be null, gives a second name for
                        // the current networkId; a negative id skips this lookup.
                        if (connectionInfo.getNetworkId() >= 0) {
                            List<WifiConfiguration> configNetworks = SdkCore.wifiManager.getConfiguredNetworks();
                            if (configNetworks != null) {
                                for (WifiConfiguration config : configNetworks) {
                                    if (config.networkId == connectionInfo.getNetworkId()) {
                                        ssid1 = config.SSID;
                                        if (ssid1.startsWith("\"") && ssid1.endsWith("\"")) {
                                            ssid1 = StringUtils2.cut(ssid1, 1, 1);
                                        }
                                        if (SdkCore.debugEnabled) {
                                            StringUtils2.logWithTag("ssid2 = ", ssid1, "SSIDGroup");
                                        }
                                    }
                                }
                            }
                        }
                        linkValid = true;
                        // A negative link speed or frequency marks the link invalid even when the
                        // supplicant reports COMPLETED.
                        if (connectionInfo.getLinkSpeed() < 0 || connectionInfo.getFrequency() < 0) {
                            if (SdkCore.debugEnabled) {
                                Logger.logDebug("SSIDGroup", "getLinkSpeed " + connectionInfo.getLinkSpeed());
                            }
                            linkValid = false;
                        }
                    }
                    String name = HotspotManager.getInstance().pendingSsid;
                    int flag;
                    // flag 0 means the device is still on the intended network, and flag 1 means
                    // it is on another named network or has a broken link. flag -1 means no name
                    // is known but the link looks valid. With pendingSsid AP-1: current AP-1 gives
                    // 0, current Home gives 1 and a stop with cause 106, and no names with a valid
                    // link gives -1, which falls through to onRemove.
                    if (!TextUtils.equals(name, ssid0) && !TextUtils.equals(name, ssid1)) {
                        if (TextUtils.isEmpty(ssid0)) {
                            ssid0 = TextUtils.isEmpty(ssid1) ? "" : ssid1;
                        }
                        if (TextUtils.isEmpty(ssid0) && linkValid) {
                            flag = -1;
                        } else {
                            flag = 1;
                        }
                    } else {
                        flag = 0;
                    }
                    if (flag == 0) {
                        // When the Wi-Fi address now differs from the recorded local address,
                        // "static_ip_flag2" is stored as false in the address preferences.
                        String ip = WifiUtils.getWifiIpAddress();
                        if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(DeviceHolder.localDevice.ipAddress) && !TextUtils.equals(ip, DeviceHolder.localDevice.ipAddress)) {
                            SharedPreferences.Editor editor = LocalAddressStore.getInstance().prefs.edit();
                            editor.putBoolean("static_ip_flag2", false);
                            editor.apply();
                            if (SdkCore.debugEnabled) {
                                Logger.logError("DmConnectionManager", "static ip is disable " + ip + " assign " + DeviceHolder.localDevice.ipAddress);
                            }
                        }
                        int id = session.id;
                        // Reconnects only for the current join request (type 1) whose serial
                        // matches the session, while retries is below 3 and the runner is idle.
                        // Retries 0, 1 and 2 each allow one more attempt, so at most three
                        // reconnects happen.
                        if (DmConnectionManager.this.currentCommand.type == 1 && id == DmConnectionManager.this.currentCommand.serial && DmConnectionManager.this.currentCommand.retries < 3 && DmConnectionManager.this.taskThread.isIdle()) {
                            DmConnectionManager.this.setConnectionState(DmSDKState.STATE_WIFI_LINKING, DmConnectionManager.this.currentCommand.retries);
                            if (SdkCore.debugEnabled) {
                                Logger.logDebug("DmConnectionManager", "do reconnect ");
                            }
                            // The reconnect keeps the Wi-Fi link and rebuilds only the socket. It
                            // bumps retries, resets ipMode to 0, drops all sockets, and queues a
                            // PreStopTask whose delay comes from ReconnectDelayProvider, followed
                            // by a BuildSocketTask.
                            Request request = DmConnectionManager.this.currentCommand;
                            request.retries++;
                            request.getSession().ipMode = 0;
                            TaskQueue taskGroup = new TaskQueue(DmConnectionManager.this.currentCommand);
                            DmConnectionManager.this.connections.disconnectAll();
                            ReconnectDelayProvider op = new ReconnectDelayProvider(DmConnectionManager.this);
                            taskGroup.enqueue(new PreStopTask(op));
                            taskGroup.enqueue(new BuildSocketTask(DmConnectionManager.this.currentCommand.getSession()));
                            DmConnectionManager.this.startTaskGroup(taskGroup);
                            handled = true;
                        }
                        if (handled) {
                            return;
                        }
                    } else if (flag == 1) {
                        DmConnectionManager.this.stopGroup(session.id, 106);
                        return;
                    }
                }
                // Removals that are not handled above, including every non-join state and flag -1,
                // go to the current state object.
                DmConnectionManager.this.stateMachine.currentState.onRemove(session);
            }
        }

        // Runs after a whole queue ends. The runner's queue is cleared only if it still holds this
        // group, because startTaskGroup may already have installed a newer one. Reason 3, set by
        // updateWlanTasks, is released everywhere.
        private void handleTaskGroupDone(TaskQueue group) {
            TaskRunner taskRunner = DmConnectionManager.this.taskThread;
            synchronized (taskRunner.lock) {
                if (taskRunner.queue == group) {
                    taskRunner.queue = null;
                }
            }
            DmConnectionManager.this.scanner.clearFlag(3);
            DmConnectionManager.this.bleScanner.removeScanReason(3);
            DmConnectionManager.this.wlanService.clearEnableFlag(3);
            DmConnectionManager.this.wlanService.postSetFlag(3);
            DmConnectionManager.this.wlanService.clearRequestFlag(3);
            if (SdkCore.debugEnabled) {
                Logger.logDebug("DmConnectionManager", "handleTaskGroupDone task command " + group.owner.type);
                Logger.logDebug("DmConnectionManager", "handleTaskGroupDone current cmd " + DmConnectionManager.this.currentCommand.type);
                Logger.logDebug("DmConnectionManager", "handleTaskGroupDone mConnState " + DmConnectionManager.this.stateMachine.connectionState);
            }
            boolean current;
            // A queue that is not current's is settled here. An init request that arrives after
            // the context has left init adopts the finished queue's owner, and that queue is then
            // processed normally. A restore that finds the context back in init, or a stop that
            // finds it idle or init, just reports STOPPED. Anything else runs the waiting
            // currentCommand.
            if (!DmConnectionManager.this.currentCommand.equals(group.owner)) {
                if (DmConnectionManager.this.currentCommand.type == 6) {
                    if (!DmConnectionManager.this.stateMachine.isInit()) {
                        DmConnectionManager.this.currentCommand = group.owner;
                        current = true;
                    } else {
                        current = false;
                    }
                } else {
                    if (DmConnectionManager.this.currentCommand.type == 5) {
                        if (DmConnectionManager.this.stateMachine.isInit()) {
                            DmConnectionManager.this.setConnectionState(DmSDKState.STATE_STOPPED, 0);
                            return;
                        }
                    } else if (DmConnectionManager.this.currentCommand.type == 4 && (DmConnectionManager.this.stateMachine.isIdle() || DmConnectionManager.this.stateMachine.isInit())) {
                        DmConnectionManager.this.setConnectionState(DmSDKState.STATE_STOPPED, DmConnectionManager.this.currentCommand.getStopInfo().reason);
                        return;
                    }
                    current = false;
                }
                if (!current) {
                    DmConnectionManager.this.runCurrentCommand();
                }
            } else {
                current = true;
            }
            if (!current) {
                return;
            }
            // Failure path. A queue tagged with a "wlan_user" whose ssid is set turns the current
            // request into a WLAN join (type 2) for that user and reruns it.
            if (group.current != null && !group.current.result.success) {
                if (group.getAttribute("wlan_user") != null) {
                    DmWlanUser user = (DmWlanUser) group.getAttribute("wlan_user");
                    if (!TextUtils.isEmpty(user.ssid)) {
                        if (user.inviteType == 0) {
                            ControlCommand cmd = new ControlCommand(2);
                            cmd.payload = user;
                        }
                        DmConnectionManager.this.currentCommand.type = 2;
                        DmConnectionManager.this.currentCommand.payload = user;
                        DmConnectionManager.this.runCurrentCommand();
                        return;
                    }
                } else if (DmConnectionManager.this.currentCommand.type == 0) {
                    // A hotspot start fails over once: when retries is 0 and the queue set
                    // "restart_hs", options.type becomes 0, so runCurrentCommand uses the plain
                    // StartHotspotTask path on the second try.
                    if (DmConnectionManager.this.currentCommand.retries == 0 && group.getAttribute("restart_hs") != null) {
                        DmConnectionManager.this.currentCommand.retries++;
                        ((Request.Payload) DmConnectionManager.this.currentCommand.payload).options.type = 0;
                        DmConnectionManager.this.runCurrentCommand();
                        if (SdkCore.debugEnabled) {
                            Logger.logWarning("DmConnectionManager", "restart hotspot");
                        }
                        return;
                    }
                } else if (DmConnectionManager.this.currentCommand.type == 1 && DmConnectionManager.this.currentCommand.retries == 0 && DmConnectionManager.this.currentCommand.getSession().staticIp && group.getAttribute("restart_hs") != null) {
                    // A static-IP join fails over once to DHCP: staticIp becomes false, ipMode
                    // becomes 0 and the join reruns.
                    DmConnectionManager.this.currentCommand.retries++;
                    DmConnectionManager.this.currentCommand.getSession().ipMode = 0;
                    DmConnectionManager.this.currentCommand.getSession().staticIp = false;
                    DmConnectionManager.this.runCurrentCommand();
                    if (SdkCore.debugEnabled) {
                        Logger.logWarning("DmConnectionManager", "join wifi with dhcp");
                    }
                    return;
                }
                // Other failures stop an active connection through stopGroup, which posts a stop
                // request carrying the failing task's error code. If the context is already idle
                // or init, STOPPED is reported directly; a queue with no current task reports code
                // 0.
                if (!DmConnectionManager.this.stateMachine.isIdle() && !DmConnectionManager.this.stateMachine.isInit()) {
                    int serial = group.serial;
                    int errorCode = 0;
                    if (group.current != null) {
                        errorCode = group.current.result.errorCode;
                    }
                    DmConnectionManager.this.stopGroup(serial, errorCode);
                    return;
                }
                int errorCode2 = 0;
                if (group.current != null) {
                    errorCode2 = group.current.result.errorCode;
                }
                DmConnectionManager.this.setConnectionState(DmSDKState.STATE_STOPPED, errorCode2);
            } else if (DmConnectionManager.this.currentCommand.type == 0) {
                DmConnectionManager.this.setConnectionState(DmSDKState.STATE_WIFI_STARTED, 0);
            } else if (DmConnectionManager.this.currentCommand.type == 1) {
                DmConnectionManager.this.setConnectionState(DmSDKState.STATE_WIFI_LINKED, 0);
            } else if (DmConnectionManager.this.currentCommand.type == 2) {
                DmConnectionManager.this.setConnectionState(DmSDKState.STATE_WLAN_LINKED, 0);
            } else if (DmConnectionManager.this.currentCommand.type == 3) {
                DmConnectionManager.this.setConnectionState(DmSDKState.STATE_P2P_STARTED, 0);
            } else if (DmConnectionManager.this.currentCommand.type == 4) {
                DmConnectionManager.this.setConnectionState(DmSDKState.STATE_STOPPED, DmConnectionManager.this.currentCommand.getStopInfo().reason);
            } else {
                DmConnectionManager.this.setConnectionState(DmSDKState.STATE_STOPPED, 0);
            }
        }
    };
    public ClientDispatcher listeners;
    public StartFlag startFlag;
    public SignalHolder signalHolder;
    public SyncState syncState = new SyncState();
    public HandlerThread thread;
    public SocketGroup connections;
    public UserList clients;
    public ConnectionManager groupManager;
    public WakeLockHolder monitor;
    public Handler handler;
    public DmWlanService wlanService;
    public WifiScanner scanner;
    public WifiDirectController wifiController;
    public ConnectionContext stateMachine;
    public ScanFlags wifiSettings;
    public ModeFlags bleSettings;
    public BleAdvertiser bluetoothManager;
    public BleWifiScanner bleScanner;

    public DmConnectionManager() {
        SocketFactories.useWifiFactory();
        this.listeners = new ClientDispatcher();
        this.startFlag = new StartFlag();
        this.signalHolder = new SignalHolder();
        HandlerThread handlerThread = new HandlerThread("c_m_h_t");
        this.thread = handlerThread;
        handlerThread.start();
        SocketGroup socketGroup = new SocketGroup();
        this.connections = socketGroup;
        this.clients = new UserList();
        this.groupManager = new ConnectionManager(SdkCore.appContext, this, this.thread.getLooper());
        WakeLockHolder wakeLockHolder = new WakeLockHolder();
        this.monitor = wakeLockHolder;
        Handler handler = new Handler(this.thread.getLooper(), this.messageCallback);
        this.handler = handler;
        DmWlanService dmWlanService = new DmWlanService(SdkCore.appContext, this.thread.getLooper(), this);
        this.wlanService = dmWlanService;
        dmWlanService.setLocalDevice(DeviceHolder.localDevice.profile);
        this.scanner = new WifiScanner(SdkCore.appContext, this.thread.getLooper(), this);
        this.wifiController = new WifiDirectController(this.thread.getLooper());
        ConnectionContext connectionContext = new ConnectionContext(this.thread.getLooper());
        this.stateMachine = connectionContext;
        connectionContext.dispatcher = this.listeners;
        this.stateMachine.listener = this;
        this.stateMachine.clientGroup = socketGroup;
        this.stateMachine.sessionManager = this.clients;
        this.wifiSettings = new ScanFlags();
        this.bleSettings = new ModeFlags();
        this.bluetoothManager = new BleAdvertiser(SdkCore.appContext, this.thread.getLooper());
        this.bleScanner = new BleWifiScanner(SdkCore.appContext, this, this.thread.getLooper());
        this.handler.sendEmptyMessage(0);
    }

    /**
     * Applies one finished task on the handler thread, in a fixed order: P2P and group-type
     * extras, PreStopTask teardown, the state transition for state-reporting tasks, and then the
     * address, server, client and callback extras. The state change comes before the server
     * extras, so the WLAN-start check below sees the state set by this same task.
     */
    public static void handleTaskDone(DmConnectionManager manager, WifiTask task) {
        DmConnectionState wlanJoin = DmConnectionState.STATE_WLAN_JOIN;
        DmConnectionState p2pStart = DmConnectionState.STATE_P2P_START;
        DmConnectionState wifiStart = DmConnectionState.STATE_WIFI_START;
        DmConnectionState init = DmConnectionState.STATE_INIT;
        DmConnectionState wlanStart = DmConnectionState.STATE_WLAN_START;
        if (SdkCore.debugEnabled) {
            Logger.logDebug("DmConnectionManager", "task done :" + task.getTaskName());
        }
        Result result = task.result;
        if (result.success) {
            HashMap extras = result.extras;
            if ((extras == null ? null : extras.get("p2p_network")) != null) {
                HashMap networkExtras = result.extras;
                Session network = manager.p2pNetwork = (Session) (networkExtras == null ? null : networkExtras.get("p2p_network"));
                BleAdvertiser advertiser = manager.bluetoothManager;
                // The advertiser gets the new network only when its advertiser object exists; any
                // queued message 1 is removed first, so only the latest network is sent.
                if (advertiser.advertiser != null) {
                    advertiser.handler.removeMessages(1);
                    Handler advertiseHandler = advertiser.handler;
                    advertiseHandler.sendMessage(advertiseHandler.obtainMessage(1, network));
                }
                manager.bluetoothManager.removeReason(0);
                DeviceHolder.setMode(manager.p2pNetwork.getMode());
                if (SdkCore.debugEnabled) {
                    int groupType = DeviceHolder.localDevice.exchange;
                    // Debug only: logs exchange 2 as 1, 1 as 2 and anything else as 0.
                    Log.d("DmConnectionManager", "group type = " + (groupType == 2 ? 1 : groupType == 1 ? 2 : 0));
                }
            }
            HashMap typeExtras = result.extras;
            if ((typeExtras == null ? null : typeExtras.get("group_type")) != null) {
                HashMap groupExtras = result.extras;
                DeviceHolder.setMode((Integer) (groupExtras == null ? null : groupExtras.get("group_type")));
                if (SdkCore.debugEnabled) {
                    int groupType = DeviceHolder.localDevice.exchange;
                    Log.d("DmConnectionManager", "group type = " + (groupType == 2 ? 1 : groupType == 1 ? 2 : 0));
                }
            }
        }
        // A finished PreStopTask tears down the network layer. The broadcast receiver is
        // unregistered, the server is stopped, every session is closed and the list emptied, and
        // the local address and mode are reset.
        if (task instanceof PreStopTask) {
            if (SdkCore.debugEnabled) {
                Log.d("DmConnectionManager", "prestop task down");
            }
            ConnectionManager groupManager = manager.groupManager;
            synchronized (groupManager) {
                if (groupManager.receiver != null) {
                    BroadcastHub.getInstance().unregister(groupManager.receiver);
                    groupManager.receiver = null;
                }
            }
            if (SdkCore.debugEnabled) {
                Logger.logDebug("DmConnectionManager", "shutdown");
            }
            ConnectionServer server = manager.server;
            if (server != null) {
                server.stop();
                manager.server = null;
            }
            SocketGroup socketGroup = manager.connections;
            for (ClientSession session : socketGroup.connections) {
                session.close();
            }
            socketGroup.connections.clear();
            Peer localDevice = DeviceHolder.localDevice;
            localDevice.ipAddress = "";
            DeviceHolder.setMode(0);
        }
        // Tasks implementing StateProvider report the connection state they leave the device in.
        boolean stateTask = task instanceof WifiTask.StateProvider;
        if (stateTask) {
            ConnectionContext context = manager.stateMachine;
            DmConnectionState previous = context.connectionState;
            if (stateTask) {
                DmConnectionState next = ((WifiTask.StateProvider) task).getState();
                context.connectionState = next;
                // Any state other than idle or init gets a fresh StarGroup that carries the
                // context's code, listener, member list and notifier. Wi-Fi start, WLAN start and
                // P2P start make it the host and start its heartbeat timer with the code; every
                // other state makes it a non-host member. Idle and init use noOpState.
                if (next != DmConnectionState.STATE_IDLE && next != init) {
                    StarGroup activeState = new StarGroup(context.looper, context.clientGroup);
                    DmConnectionState current = context.connectionState;
                    activeState.connectionState = current;
                    int code = activeState.count = context.code;
                    activeState.stateCallback = context.listener;
                    activeState.memberList = context.sessionManager;
                    activeState.groupNotifier = context.dispatcher;
                    if (current != wlanStart && current != wifiStart && current != p2pStart) {
                        activeState.isHost = false;
                    } else {
                        activeState.isHost = true;
                        activeState.heartbeatTimer.start(true, code);
                    }
                    context.currentState = activeState;
                } else {
                    context.currentState = context.noOpState;
                }
                context.currentState.onStop();
            }
            if (SdkCore.debugEnabled) {
                Logger.logDebug("DmConnectionManager", "task state :" + ((WifiTask.StateProvider) task).getState());
            }
            DmConnectionState current = manager.stateMachine.connectionState;
            // Listeners hear about a change only when the state actually differs; the static
            // tracker is told first and then each registered listener.
            if (current != previous) {
                ClientDispatcher dispatcher = manager.listeners;
                ClientDispatcher.tracker.onStateChanged(previous, current);
                for (app.transfer.ConnectionListener listener : dispatcher.listeners) {
                    listener.onStateChanged(previous, current);
                }
            }
            // Reaching init runs the full shutdown. Reaching idle from init first registers the
            // platform broadcast receiver; the hub's registered flag keeps it from being
            // registered twice.
            if (manager.stateMachine.isInit()) {
                manager.shutdown(false);
            } else if (manager.stateMachine.isIdle()) {
                if (previous == init) {
                    BroadcastHub hub = BroadcastHub.getInstance();
                    synchronized (hub) {
                        if (!hub.registered) {
                            IntentFilter filter = new IntentFilter();
                            filter.addAction("android.net.wifi.p2p.CONNECTION_STATE_CHANGE");
                            filter.addAction("android.net.wifi.STATE_CHANGE");
                            filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
                            filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
                            filter.addAction("android.intent.action.SCREEN_ON");
                            filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
                            hub.context.registerReceiver(hub.receiver, filter);
                            hub.registered = true;
                        }
                    }
                }
                // On idle, reason 0 is released on the WLAN service, the scanner and the BLE
                // scanner, while the advertiser gets reason 0 and a null network. The wake lock is
                // released, the local WLAN user is reset to an empty address and port 0, and
                // startFlag is lowered.
                manager.networkCallback = null;
                manager.p2pNetwork = null;
                manager.wlanService.clearEnableFlag(0);
                manager.wlanService.postSetFlag(0);
                manager.wlanService.clearRequestFlag(0);
                manager.scanner.clearFlag(0);
                manager.bleScanner.removeScanReason(0);
                manager.bluetoothManager.addReason(0);
                BleAdvertiser advertiser = manager.bluetoothManager;
                if (advertiser.advertiser != null) {
                    advertiser.handler.removeMessages(1);
                    Handler advertiseHandler = advertiser.handler;
                    advertiseHandler.sendMessage(advertiseHandler.obtainMessage(1, null));
                }
                manager.monitor.release();
                manager.wlanService.updateLocalUser("", 0);
                manager.startFlag.started = false;
            } else {
                // Any active state holds reason 0 on the scanner and the BLE scanner and acquires
                // the wake lock. WLAN join and start post the WLAN flag clear, and the other
                // states set its enable flag.
                manager.scanner.setFlag(0);
                manager.bleScanner.addScanReason(0);
                DmConnectionState joined = manager.stateMachine.connectionState;
                if (joined == wlanJoin || joined == wlanStart) {
                    manager.wlanService.postClearFlag(0);
                } else {
                    manager.wlanService.setEnableFlag(0);
                }
                manager.monitor.acquire();
                ConnectionContext connectionContext = manager.stateMachine;
                DmConnectionState state = connectionContext.connectionState;
                // STARTED or LINKED is published only when the task belongs to the queue owned by
                // currentCommand; otherwise a newer request would receive a stale state.
                if (state == wifiStart) {
                    manager.groupManager.connectP2p(task.getSessionPort());
                    manager.startFlag.started = true;
                    Request command = manager.currentCommand;
                    TaskQueue taskGroup = task.session;
                    if (command == (taskGroup != null ? taskGroup.owner : null)) {
                        manager.setConnectionState(DmSDKState.STATE_WIFI_STARTED, 0);
                    }
                } else if (state == DmConnectionState.STATE_P2P_JOIN || state == p2pStart) {
                    manager.groupManager.connectHotspot(task.getSessionPort());
                } else if (connectionContext.isWifiJoin()) {
                    Request command = manager.currentCommand;
                    TaskQueue taskGroup = task.session;
                    if (command == (taskGroup != null ? taskGroup.owner : null)) {
                        manager.setConnectionState(DmSDKState.STATE_WIFI_LINKED, 0);
                    }
                }
            }
        }
        Result taskResult = task.result;
        if (taskResult.success) {
            HashMap extras = taskResult.extras;
            // Each extra is applied only for a successful task; a missing extras map reads as no
            // value.
            if ((extras == null ? null : extras.get("local_ip")) != null) {
                HashMap ipExtras = taskResult.extras;
                DeviceHolder.localDevice.ipAddress = (String) (ipExtras == null ? null : ipExtras.get("local_ip"));
            }
            HashMap serverExtras = taskResult.extras;
            if ((serverExtras == null ? null : serverExtras.get("server")) != null) {
                HashMap serverValues = taskResult.extras;
                ConnectionServer server = (ConnectionServer) (serverValues == null ? null : serverValues.get("server"));
                // When a WLAN host has both a server and "peer_ip", it announces the local user
                // with the server port to that peer. It then marks the server ready, which lets
                // notifyVersion release the waiting step.
                if (manager.stateMachine.connectionState == wlanStart) {
                    HashMap peerExtras = taskResult.extras;
                    if ((peerExtras == null ? null : peerExtras.get("peer_ip")) != null) {
                        manager.wlanService.updateLocalUser(DeviceHolder.localDevice.ipAddress, server.port);
                        DmWlanService service = manager.wlanService;
                        HashMap peerValues = taskResult.extras;
                        String peerIp = (String) (peerValues == null ? null : peerValues.get("peer_ip"));
                        UdpSender sender = service.getSender();
                        if (sender != null) {
                            Packet packet = DmMessageActor.buildPacket(12, service.userGroup.localUser.toString(), null);
                            Message2 udpPacket = new Message2(2, null);
                            udpPacket.dest = peerIp;
                            udpPacket.writePayload(packet);
                            sender.enqueue(udpPacket);
                        }
                        SignalHolder holder = manager.signalHolder;
                        synchronized (holder) {
                            holder.serverReady = true;
                        }
                        manager.signalHolder.notifyReady(true);
                    }
                }
                // The server keeps only a weak reference to the manager. Its accept thread is
                // started when the server is not closed and no accept thread is running.
                manager.server = server;
                synchronized (server) {
                    if (!server.closed) {
                        server.listener = new WeakReference<>(manager);
                        ConnectionServer.AcceptThread acceptThread = server.acceptThread;
                        if (acceptThread == null || !acceptThread.running) {
                            (server.acceptThread = server.new AcceptThread()).start();
                        }
                    }
                }
            }
            HashMap clientExtras = taskResult.extras;
            // A client socket from a join goes through addConnection. On a WLAN join the local
            // user is then updated with the session's state name and TCP port.
            if ((clientExtras == null ? null : clientExtras.get("client")) != null) {
                HashMap clientValues = taskResult.extras;
                ClientSession session = (ClientSession) (clientValues == null ? null : clientValues.get("client"));
                manager.addConnection(session);
                if (manager.stateMachine.connectionState == wlanJoin) {
                    manager.wlanService.updateLocalUser(session.getStateName(), ((TcpSocket) session.state).port);
                }
            }
            HashMap callbackExtras = taskResult.extras;
            if ((callbackExtras == null ? null : callbackExtras.get("network_callback")) != null) {
                HashMap callbackValues = taskResult.extras;
                manager.networkCallback = (WifiNetworkCallback) (callbackValues != null ? callbackValues.get("network_callback") : null);
            }
        }
    }

    /**
     * Wraps an accepted channel in a TcpSocket and sends the session to the handler as message
     * 2007, where addConnection runs. If wrapping throws an IOException, the session is closed and
     * nothing is posted.
     */
    @Override
    public void onChannelReady(SocketChannel channel, int signature) {
        if (SdkCore.debugEnabled) {
            Logger.logDebug("DmConnectionManager", "new socket incoming");
        }
        ClientSession session = new ClientSession(signature);
        try {
            session.state = new TcpSocket(channel, 0);
            if (SdkCore.debugEnabled) {
                Logger.logDebug("DmConnectionManager", "new socket " + session.getStateName());
            }
            postMessage(2007, session);
        } catch (IOException e) {
            if (SdkCore.debugEnabled) {
                Logger.logDebug("DmConnectionManager", "new socket error " + e);
            }
            session.close();
        }
    }

    /**
     * The session leaves the list at once, and the removal logic runs later on the handler thread
     * through message 1002.
     */
    @Override
    public void onConnectionClosed(ClientSession session) {
        this.connections.connections.remove(session);
        postMessage(1002, session);
        if (SdkCore.debugEnabled) {
            Logger.logDebug("DmConnectionManager", "socket disconnect " + session.getStateName());
        }
    }

    /**
     * Packets from sessions whose id is no longer the current code are ignored; the rest go to the
     * current state object.
     */
    @Override
    public void onMessage(Packet p, ClientSession sender) {
        if (!this.stateMachine.isCurrentCode(sender.id)) {
            return;
        }
        if (SdkCore.debugEnabled) {
            Logger.logDebug("DmConnectionManager", "has packet " + p.type);
        }
        if (!this.stateMachine.currentState.onMessage(p, sender)) {
            int i = p.type;
        }
    }

    /**
     * Socket errors stop the group with cause 200.
     */
    @Override
    public void onError(int serial) {
        stopGroup(serial, 200);
    }

    public void notifyNetworkInfo(List<DmNetworkInfo> networks) {
        for (app.transfer.ConnectionListener listener : this.listeners.listeners) {
            // listeners have no callback for this event
        }
    }

    /**
     * A session whose id is stale is closed and rejected. Another session with the same state name
     * is marked notified, so handleConnectionRemove ignores its close, and then closed; the new
     * one takes its place. When the lookup returns this same session, it is added again without
     * rewiring.
     */
    public final boolean addConnection(ClientSession s) {
        if (!this.stateMachine.isCurrentCode(s.id)) {
            s.close();
            return false;
        }
        ClientSession o = this.connections.findConnection(s.getStateName());
        if (s == o) {
            this.connections.connections.add(s);
            return true;
        }
        if (o != null) {
            o.notified = true;
            o.close();
            if (SdkCore.debugEnabled) {
                Logger.logDebug("DmConnectionManager", "addConnection Duplicate :" + s.getStateName());
            }
        }
        this.connections.connections.add(s);
        synchronized (s) {
            // Wiring happens once per session under its lock, and is skipped if the session is
            // closed or already has a listener. The session holds the manager weakly and the
            // transport holds the session weakly, and start2 begins the transport.
            if (!s.closed && s.listener == null) {
                s.listener = new WeakReference<>(this);
                GroupSession transport = s.state;
                transport.listenerRef = new WeakReference<>(s);
                s.state.start2();
            }
        }
        // The current state object sees every newly added session.
        this.stateMachine.currentState.onStart(s);
        return true;
    }

    /**
     * Adds the steps that leave the present state before a new request's own steps. From init it
     * adds InitTask, and from idle it adds nothing. From an active state it stops the server,
     * drops all sockets, queues a PreStopTask and then the teardown task for the current mode.
     */
    public final void prepareTaskGroup(TaskQueue taskGroup) {
        if (this.stateMachine.isInit()) {
            taskGroup.enqueue(new InitTask());
        } else if (!this.stateMachine.isIdle()) {
            if (this.server != null) {
                this.server.stop();
                this.server = null;
            }
            this.connections.disconnectAll();
            PreStopTask.DelayProvider del = new PreStopTask.DelayProvider() {
                @Override
                public int getDelay() {
                    // PreStopTask waits 1000 ms while the current state reports busy, and 0 ms
                    // otherwise.
                    if (DmConnectionManager.this.stateMachine.currentState.isBusy()) {
                        return 1000;
                    }
                    return 0;
                }
            };
            taskGroup.enqueue(new PreStopTask(del));
            if (this.stateMachine.connectionState == DmConnectionState.STATE_WIFI_START) {
                // StopHotspotTask learns whether members are still listed and whether the current
                // request is a restore (type 5), which sets forceStop.
                boolean hasClients = this.clients.size() > 0;
                boolean forceStop = false;
                if (5 == this.currentCommand.type) {
                    forceStop = true;
                }
                taskGroup.enqueue(new StopHotspotTask(hasClients, forceStop));
            } else if (this.stateMachine.isWifiJoin()) {
                if (NetworkUtils.isQOrAbove()) {
                    taskGroup.enqueue(new LeaveHotspotTaskForQ(this.networkCallback));
                } else {
                    taskGroup.enqueue(new LeaveHotspotTask());
                }
            } else if (this.stateMachine.connectionState == DmConnectionState.STATE_WLAN_JOIN || this.stateMachine.connectionState == DmConnectionState.STATE_WLAN_START) {
                taskGroup.enqueue(new WlanStopTask());
            } else if (this.stateMachine.connectionState == DmConnectionState.STATE_P2P_JOIN || this.stateMachine.connectionState == DmConnectionState.STATE_P2P_START) {
                taskGroup.enqueue(new WifiDirectStopTask(this.wifiController));
            }
        }
    }

    /**
     * Clears pendingRequest under stateLock only when the closing lock's count matches, then
     * passes the count and flag to each listener's onEnabledChanged.
     */
    public void onSessionClosed(SignalLock lock) {
        synchronized (this.stateLock) {
            SignalLock signalLock = this.pendingRequest;
            if (signalLock != null && lock.count == signalLock.count) {
                this.pendingRequest = null;
            }
        }
        ClientDispatcher clientDispatcher = this.listeners;
        int i = lock.count;
        boolean flag = lock.flag;
        for (app.transfer.ConnectionListener listener : clientDispatcher.listeners) {
            listener.onEnabledChanged(i, flag);
        }
    }

    /**
     * Notifies with the context's code. Nothing is sent when the code is 0, or when both the code
     * and the state repeat the last report. STOPPED resets the code to 0, so for example code 9
     * reporting WIFI_LINKING twice notifies once, and after STOPPED further reports stay silent
     * until setCommandSource installs a new code.
     */
    public final void setConnectionState(DmSDKState state, int cause) {
        ConnectionContext connectionContext = this.stateMachine;
        DmSDKState old = connectionContext.sdkState;
        connectionContext.sdkState = state;
        int notify = connectionContext.code;
        if (notify == 0) {
            notify = 0;
        } else if (notify == connectionContext.lastCode && old == state) {
            notify = 0;
        }
        connectionContext.lastCode = connectionContext.code;
        if (state == DmSDKState.STATE_STOPPED) {
            connectionContext.code = 0;
        }
        if (notify != 0) {
            this.listeners.notifyState(notify, state, cause);
        }
    }

    /**
     * Init (type 6) runs only from init, and restore (type 5) runs from anything but init. Stop
     * (type 4) runs only from an active state, not idle or init. All other types are always
     * allowed.
     */
    public final boolean canRunCommand(Request command) {
        boolean stop = true;
        if (command.type == 6) {
            return this.stateMachine.isInit();
        }
        if (command.type == 5) {
            if (this.stateMachine.isInit()) {
                stop = false;
            }
            return stop;
        } else if (command.type != 4 || (!this.stateMachine.isIdle() && !this.stateMachine.isInit())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds and starts the queue for currentCommand. Start, join and P2P requests hold WLAN
     * reason 3 through updateWlanTasks(0), and the WLAN request uses updateWlanTasks(1). Init
     * skips prepareTaskGroup, while stop consists of the teardown steps alone.
     */
    public final void runCurrentCommand() {
        TaskQueue taskGroup = new TaskQueue(this.currentCommand);
        if (this.currentCommand.type == 0) {
            updateWlanTasks(0);
            prepareTaskGroup(taskGroup);
            int how = ((Request.Payload) this.currentCommand.payload).options.type;
            // options.type 2 uses AutoStartHotspotTask and 1 uses P2pStartTask; any other value
            // uses StartHotspotTask. Both hotspot paths then queue an IpScanTask.
            if (how == 2) {
                taskGroup.enqueue(new AutoStartHotspotTask(this.wifiController, DeviceHolder.getLocalName(), (Request.Payload) this.currentCommand.payload, this));
                taskGroup.enqueue(new IpScanTask(0));
            } else if (how == 1) {
                taskGroup.enqueue(new P2pStartTask(this.wifiController, DeviceHolder.getLocalName(), (Request.Payload) this.currentCommand.payload));
            } else {
                taskGroup.enqueue(new StartHotspotTask(DeviceHolder.getLocalName(), (Request.Payload) this.currentCommand.payload, this));
                taskGroup.enqueue(new IpScanTask(0));
            }
            startTaskGroup(taskGroup);
        } else if (this.currentCommand.type == 1) {
            updateWlanTasks(0);
            prepareTaskGroup(taskGroup);
            // ipMode 1 joins through AutoJoinHotspotTask, and otherwise Android Q and above use
            // the callback-based join. Every path ends with BuildSocketTask.
            if (this.currentCommand.getSession().ipMode == 1) {
                taskGroup.enqueue(new AutoJoinHotspotTask(this.wifiController, this.currentCommand.getSession()));
            } else if (NetworkUtils.isQOrAbove()) {
                taskGroup.enqueue(new JoinHotspotTaskForQ(this.currentCommand.getSession(), SdkCore.appContext, this.wifiController));
            } else {
                taskGroup.enqueue(new JoinHotspotTask(this.currentCommand.getSession()));
            }
            taskGroup.enqueue(new BuildSocketTask(this.currentCommand.getSession()));
            startTaskGroup(taskGroup);
        } else if (this.currentCommand.type == 4) {
            prepareTaskGroup(taskGroup);
            startTaskGroup(taskGroup);
        } else if (this.currentCommand.type == 2) {
            updateWlanTasks(1);
            prepareTaskGroup(taskGroup);
            DmWlanUser user = (DmWlanUser) this.currentCommand.payload;
            // A user with an ssid is joined directly at its ip and port; without one, this device
            // starts its own WLAN and waits. The waiter is stored in signalHolder, so
            // notifyVersion and onLoginResult can wake it.
            if (!TextUtils.isEmpty(user.ssid)) {
                taskGroup.enqueue(new JoinWlanTask(user.ip, user.port));
            } else {
                WaitSignalTask wait = new WaitSignalTask(user);
                taskGroup.enqueue(new StartWlanTask(user));
                taskGroup.enqueue(wait);
                SignalHolder holder = this.signalHolder;
                synchronized (holder) {
                    holder.waiter = wait;
                }
            }
            startTaskGroup(taskGroup);
        } else if (this.currentCommand.type == 6) {
            taskGroup.enqueue(new InitTask());
            startTaskGroup(taskGroup);
        } else if (this.currentCommand.type == 5) {
            prepareTaskGroup(taskGroup);
            taskGroup.enqueue(new RestoreTask());
            startTaskGroup(taskGroup);
        } else if (this.currentCommand.type == 3) {
            updateWlanTasks(0);
            prepareTaskGroup(taskGroup);
            taskGroup.enqueue(new P2pStartTask(this.wifiController, DeviceHolder.getLocalName(), (Request.Payload) this.currentCommand.payload));
            startTaskGroup(taskGroup);
        }
    }

    /**
     * Creates and starts the runner on first use. The queue is replaced under the runner's lock,
     * and notifyAll wakes the runner to pick it up.
     */
    public final void startTaskGroup(TaskQueue group) {
        if (this.taskThread == null) {
            TaskRunner taskRunner = new TaskRunner(this);
            this.taskThread = taskRunner;
            taskRunner.start();
        }
        TaskRunner runner = this.taskThread;
        synchronized (runner.lock) {
            runner.queue = group;
            runner.lock.notifyAll();
        }
    }

    /**
     * The immediate form holds reason 1 on all four components and nothing more. The full form
     * also holds reason 0, sets the WLAN enable flag 0, unregisters the broadcast receiver, clears
     * the hub's monitors and releases the wake lock, undoing what the idle branch of
     * handleTaskDone sets up.
     */
    public final void shutdown(boolean immediate) {
        if (immediate) {
            this.scanner.setFlag(1);
            this.wlanService.postClearFlag(1);
            this.bleScanner.addScanReason(1);
            this.bluetoothManager.addReason(1);
            return;
        }
        this.scanner.setFlag(1);
        this.scanner.setFlag(0);
        this.wlanService.postClearFlag(1);
        this.wlanService.postClearFlag(0);
        this.bleScanner.addScanReason(1);
        this.bleScanner.addScanReason(0);
        this.bluetoothManager.addReason(0);
        this.wlanService.setEnableFlag(0);
        BroadcastHub hub = BroadcastHub.getInstance();
        synchronized (hub) {
            if (hub.registered) {
                hub.registered = false;
                hub.context.unregisterReceiver(hub.receiver);
                hub.p2pConnectionMonitor.clear();
                hub.networkStateMonitor.clear();
                hub.wifiStateMonitor.clear();
                hub.bluetoothMonitor.clear();
                hub.screenMonitor.clear();
                hub.apStateMonitor.clear();
            }
        }
        this.monitor.release();
    }

    /**
     * A previous non-zero code is cancelled with the new serial as its cause. With code 3 and
     * serial 4, listeners get (3, CANCEL, 4) and the code becomes 4.
     */
    public final void setCommandSource(int cmd) {
        ConnectionContext connectionContext = this.stateMachine;
        int old = connectionContext.code;
        if (old != 0) {
            this.listeners.notifyState(old, DmSDKState.STATE_CANCEL, cmd);
        }
        this.stateMachine.code = cmd;
    }

    /**
     * Reason 3 lasts for one task queue; handleTaskGroupDone clears it on the WLAN service, the
     * scanner and the BLE scanner. 0 sets the WLAN enable flag, 1 posts a clear and 2 sets the
     * request flag.
     */
    public final void updateWlanTasks(int task) {
        if (task == 0) {
            this.wlanService.setEnableFlag(3);
        } else if (task == 1) {
            this.wlanService.postClearFlag(3);
        } else if (task == 2) {
            this.wlanService.setRequestFlag(3);
        }
        this.scanner.setFlag(3);
        this.bleScanner.addScanReason(3);
    }

    /**
     * Off the handler thread the message is queued. On it, messageCallback runs at once with a
     * fresh Message, so the work nests inside the caller's own handling.
     */
    public final void postMessage(int what, Object obj) {
        if (Thread.currentThread() != this.thread) {
            this.handler.sendMessage(this.handler.obtainMessage(what, 0, 0, obj));
            return;
        }
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        msg.arg1 = 0;
        this.messageCallback.handleMessage(msg);
    }

    /** The signed-in user's id, which this device's peer id carries in the group. */
    public void setGroupName(String groupName) {
        DeviceHolder.localDevice.peerId = groupName;
    }

    /**
     * An existing file yields lastModified and length joined by a dash, such as 123-4096.
     * Otherwise a random UUID is used, which changes on every call.
     */
    public void initFingerprint(String dist) {
        File file = new File(dist);
        if (file.exists()) {
            DeviceHolder.localDevice.etag = new StringBuilder("").append(file.lastModified()).append("-").append(file.length()).toString();
        } else {
            DeviceHolder.localDevice.etag = UUID.randomUUID().toString();
        }
    }

    /**
     * Only the first call has any effect. Passing force posts an init request (type 6), and a
     * first call without force latches the flag without posting, so no later call can post it.
     */
    public final synchronized void requestShutdown(boolean force) {
        if (this.shutdownRequested) {
            return;
        }
        if (force) {
            postMessage(2002, new Request(6));
        }
        this.shutdownRequested = true;
    }

    /**
     * Debug builds log the full call stack. The stop travels as a type 4 request carrying the
     * serial and cause, and handleNewCommand drops it when the serial is no longer current.
     */
    public final void stopGroup(int serial, int cause) {
        if (SdkCore.debugEnabled) {
            String message = "stopGroup,reason-" + cause;
            if (SdkCore.debugEnabled) {
                StringBuilder builder = new StringBuilder(Logger.formatTag("DmConnectionManager") + message + " stacktrace:\n");
                StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
                int length = stackTrace.length;
                for (int i = 0; i < length; i++) {
                    builder.append("    " + stackTrace[i] + "\n");
                }
                String trace = builder.toString();
                Log.v("ZapyaSdk", trace);
                if (SdkCore.debugEnabled) {
                    Logger.writer.write("v", "DmConnectionManager", trace, null);
                }
            }
        }
        Request cmd = new Request(4);
        cmd.payload = new Request.StopInfo(serial, cause);
        postMessage(2002, cmd);
    }

    /**
     * The group told this member its own address: WLAN announcements carry the new one.
     */
    public void onUpdateLocalIp() {
        // With no server, the local user is announced with port 0.
        ConnectionServer server = this.server;
        this.wlanService.updateLocalUser(DeviceHolder.localDevice.ipAddress, server != null ? server.port : 0);
    }

    /**
     * Acts only once serverReady is set. It zeroes the waiting task's timeout and notifies its
     * lock, which ends that task's wait.
     */
    public void notifyVersion(DeviceInfo version) {
        SignalHolder holder = this.signalHolder;
        synchronized (holder) {
            if (holder.serverReady) {
                WaitSignalTask waiter = holder.waiter;
                if (waiter != null) {
                    WaitSignalTask task = (WaitSignalTask) waiter;
                    Logger.logDebug("WaitSignalTask", "login signal");
                    synchronized (task.lock) {
                        task.timeoutMs = 0;
                        task.lock.notify();
                    }
                }
            }
        }
    }

    /**
     * Forwards the network list to each listener unchanged.
     */
    public void onNetworkListChanged(List<DmNetworkInfo> networks) {
        for (app.transfer.ConnectionListener listener : this.listeners.listeners) {
            listener.onNetworksChanged(networks);
        }
    }

    /**
     * The login result reaches the waiting task only while joinReady is set and a waiter is
     * stored.
     */
    public void onLoginResult(DmWlanUser user, boolean granted) {
        SignalHolder holder = this.signalHolder;
        synchronized (holder) {
            if (holder.joinReady) {
                WaitSignalTask waiter = holder.waiter;
                if (waiter != null) {
                    waiter.onSignal(user, granted);
                }
            }
        }
    }

    /**
     * Forwards the user list to each listener unchanged.
     */
    public void onUsersChanged(List<DmWlanUser> users) {
        for (app.transfer.ConnectionListener listener : this.listeners.listeners) {
            listener.onUsersChanged(users);
        }
    }
}
