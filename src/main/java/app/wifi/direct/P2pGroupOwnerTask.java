/*
 * Starts a Wi-Fi Direct group with this device as group owner and fills a StartResult with the
 * group's address, SSID, passphrase and band. startHotspot runs a loop on the caller's thread that
 * takes tasks from stateQueue. Action callbacks, the broadcast listener and the connection-info
 * and group-info callbacks post further tasks into that same queue. The steps run in order: wait
 * for Wi-Fi, remove an old group (or cancel a pending connect), set the channel, create the group,
 * then read connection info and group info. cancel and each failure path end the loop with a task
 * 0 that carries a reason code, and a stored "p2p_tail_cut" count pads the device name after the
 * system has shortened it before.
 */
package app.wifi.direct;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.text.TextUtils;

import app.hotspot.task.HotspotStarter;
import app.transfer.SdkCore;
import app.transfer.SendOptions;
import app.util.LocalAddressStore;
import app.util.Logger;
import app.util.NetworkUtils;
import app.util.SsidEncoder;
import app.util.WifiUtils;
import app.wifi.BroadcastHub;
import app.wifi.broadcast.BroadcastListener;

import java.net.InetAddress;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This instance is passed as the listener to requestConnectionInfo and requestGroupInfo, so those
 * answers come back into stateQueue.
 */
public class P2pGroupOwnerTask extends HotspotStarter implements WifiP2pManager.ConnectionInfoListener, WifiP2pManager.GroupInfoListener {
    public WifiDirectController controller;
    /**
     * Registered for broadcast event 2 in task 7 and unregistered when the loop ends. Each
     * broadcast queries connection info again, so onConnectionInfoAvailable can post task 5 once a
     * group has formed with this device as owner.
     */
    public BroadcastListener retryListener = new BroadcastListener() {
        @Override // app.wifi.broadcast.BroadcastListener
        public void onBroadcast(int type, Intent data) {
            P2pGroupOwnerTask.this.controller.requestConnectionInfo(P2pGroupOwnerTask.this);
        }
    };
    /**
     * The loop in startHotspot consumes these tasks, while callbacks on other threads and cancel
     * produce them.
     */
    public TaskQueue stateQueue;

    public P2pGroupOwnerTask(WifiDirectController controller) {
        this.controller = controller;
        this.stateQueue = new TaskQueue();
    }

    @Override // app.hotspot.task.HotspotStarter
    public String buildCommand(String address, String ssid, int port, SendOptions config, boolean fastConnect) {
        // The ssid argument plays no part here. The stored tail-cut count (0 if never recorded) is
        // passed to the encoder along with the address, port, options and fast-connect flag.
        String extras = SsidEncoder.encodeSsid(address, fastConnect, port, config, LocalAddressStore.getInstance().prefs.getInt("p2p_tail_cut", 0), false);
        return extras;
    }

    @Override // app.hotspot.task.HotspotStarter
    public HotspotStarter.StartResult startHotspot(int port, String ssid, String password, int band) {
        int channelNumber;
        HotspotStarter.StartResult start = new HotspotStarter.StartResult();
        // A cancel that arrives before the loop starts ends the call at once with code 3.
        if (this.cancelled) {
            start.fail(3);
            return start;
        }
        // Converts the frequency in MHz to a channel number. For example, 2412 gives (2412-2407)/5
        // = 1 and 5180 gives (5180-5000)/5 = 36.
        if (WifiUtils.is24GHzFrequency(band)) {
            channelNumber = (band - 2407) / 5;
        } else if (WifiUtils.is5GHzFrequency(band)) {
            channelNumber = (band - 5000) / 5;
        } else {
            // Any other value, such as 0 or -1, leaves both band and channel at 0. Channel 0 makes
            // creation failures report code 2 instead of 1, and band 0 keeps start.channel unset.
            band = 0;
            channelNumber = 0;
        }
        WifiDirectController wifiDirectController = this.controller;
        String goSsid = ssid;
        SharedPreferences prefs = LocalAddressStore.getInstance().prefs;
        int tailCut = prefs.getInt("p2p_tail_cut", 0);
        int i = 0;
        // pad the device name by the number of characters the system cut off last time
        while (i < tailCut) {
            StringBuilder sbInsert = new StringBuilder().insert(0, goSsid);
            sbInsert.append(' ');
            goSsid = sbInsert.toString();
            i++;
        }
        Objects.requireNonNull(wifiDirectController);
        if (!NetworkUtils.useGoStarter()) {
            wifiDirectController.setDeviceName(goSsid);
        }
        // If Wi-Fi is already on, the loop goes straight to removing a group. Otherwise task 8
        // polls every second and task 4 gives up after 3 s.
        if (WifiUtils.isWifiEnabled()) {
            this.stateQueue.send(2);
        } else {
            this.stateQueue.enqueueDelayed(8, 1000L);
            this.stateQueue.enqueueDelayed(4, 3000L);
        }
        // Only tasks 0, 4 and 6 break out of this loop. Every other task schedules follow-up work
        // and waits for the next task.
        while (true) {
            TaskQueue.Task task = this.stateQueue.takeNext();
            int i2 = task.what;
            if (i2 == 8) {
                if (WifiUtils.isWifiEnabled()) {
                    this.stateQueue.send(2);
                    // Wi-Fi came up, so the pending 3 s timeout is dropped before moving on to
                    // group removal.
                    this.stateQueue.removeTasks(4);
                } else {
                    this.stateQueue.enqueueDelayed(8, 1000L);
                }
            } else if (i2 != 0) {
                // Task 1 runs only after removeGroup has failed. It arms the 20 s overall timeout,
                // and both outcomes of cancelConnect lead to task 7 after a short delay.
                if (i2 == 1) {
                    this.stateQueue.enqueueDelayed(4, 20000L);
                    this.controller.cancelConnect(new WifiP2pManager.ActionListener() {
                        @Override // android.net.wifi.p2p.WifiP2pManager.ActionListener
                        public void onSuccess() {
                            P2pGroupOwnerTask.this.stateQueue.enqueueDelayed(7, 500L);
                        }

                        @Override // android.net.wifi.p2p.WifiP2pManager.ActionListener
                        public void onFailure(int reason) {
                            P2pGroupOwnerTask.this.stateQueue.enqueueDelayed(7, 300L);
                        }
                    });
                } else if (i2 != 2) {
                    if (i2 != 7) {
                        if (i2 == 3) {
                            // freq holds channelNumber, so a failed createGroup reports code 1
                            // when a fixed channel was requested and code 2 when it was not.
                            // P2pStartTask retries with no target frequency after code 1.
                            final P2pGroupOwnerTask g = this;
                            final int freq = channelNumber;
                            WifiP2pManager.ActionListener createListener = new WifiP2pManager.ActionListener() {
                                // Success does nothing here. Progress comes from retryListener
                                // re-querying connection info, which leads to task 5.
                                @Override // android.net.wifi.p2p.WifiP2pManager.ActionListener
                                public void onSuccess() {
                                }

                                @Override // android.net.wifi.p2p.WifiP2pManager.ActionListener
                                public void onFailure(int reason) {
                                    String str;
                                    // Reason 0 is logged as "error" and 1 as "p2p_unSupported";
                                    // any other value is logged as "p2p_busy", matching the
                                    // WifiP2pManager failure constants.
                                    if (reason == 0) {
                                        str = "error";
                                    } else {
                                        str = reason == 1 ? "p2p_unSupported" : "p2p_busy";
                                    }
                                    Logger.logError("GoStarter", "conn faild:reason_code:" + reason + ",reason msg: " + str);
                                    if (freq == 0) {
                                        g.stateQueue.finish(0, 2, null);
                                    } else {
                                        g.stateQueue.finish(0, 1, null);
                                    }
                                }
                            };
                            P2pManagerHolder holder = this.controller.holder;
                            Objects.requireNonNull(holder);
                            try {
                                WifiP2pManager manager = holder.manager;
                                // If the manager or channel is null, nothing is posted, and the
                                // loop waits for the 20 s timeout or a broadcast.
                                if (manager != null) {
                                    WifiP2pManager.Channel p2pChannel = holder.channel;
                                    if (p2pChannel != null) {
                                        manager.createGroup(p2pChannel, createListener);
                                    }
                                }
                            } catch (Exception e) {
                                Logger.logError("p2p", "createGroup " + e);
                                // A thrown exception goes through the same failure path with
                                // reason 0, ending the loop.
                                createListener.onFailure(0);
                            }
                        } else if (i2 != 4) {
                            if (i2 != 5) {
                                if (i2 == 6) {
                                    WifiP2pGroup group = (WifiP2pGroup) task.obj;
                                    String networkName = group.getNetworkName();
                                    if (networkName != null) {
                                        // A key set from the group-owner address in task 5 takes
                                        // precedence; the interface IP is only a fallback.
                                        if (start.key == null) {
                                            start.key = WifiUtils.getInterfaceIp(group.getInterface());
                                        }
                                        start.password = group.getPassphrase();
                                        start.ssid = group.getNetworkName();
                                        // The band is recorded only when a concrete 2.4 or 5 GHz
                                        // frequency was used. A failed setChannels also resets
                                        // band to 0.
                                        if (band > 0) {
                                            start.channel = band;
                                        }
                                        // Suppose the requested ssid is "ABCDEFGH" and the group
                                        // is named "DIRECT-xy-ABCDE". Then shownName is "ABCDE"
                                        // and cut = 8 - 5 = 3 is stored for the next run's
                                        // padding.
                                        if (!networkName.endsWith(ssid)) {
                                            // the system shortened the requested name; remember by how much
                                            Matcher matcher = Pattern.compile("DIRECT-.{2}-(.+)").matcher(networkName);
                                            if (matcher.find()) {
                                                String shownName = matcher.group(1);
                                                if (!TextUtils.isEmpty(shownName) && ssid.contains(shownName)) {
                                                    int cut = ssid.length() - shownName.length();
                                                    if (cut > 0) {
                                                        SharedPreferences.Editor editor = LocalAddressStore.getInstance().prefs.edit();
                                                        editor.putInt("p2p_tail_cut", cut);
                                                        editor.apply();
                                                    }
                                                    // Status 1 is set whenever the shown name is a
                                                    // non-empty part of ssid, even if cut is not
                                                    // positive. P2pStartTask treats it as a reason to
                                                    // restart once.
                                                    start.status = 1;
                                                }
                                            }
                                        }
                                        // Success requires an address. A group without a usable IP
                                        // fails with code 2, the same as a group with no network
                                        // name.
                                        if (TextUtils.isEmpty(start.key)) {
                                            start.fail(2);
                                        } else {
                                            start.succeed();
                                        }
                                    } else {
                                        start.fail(2);
                                    }
                                    break;
                                }
                            } else {
                                // Task 5 is posted only for a formed group owned by this device.
                                // It records the owner address and then asks for group info, which
                                // leads to task 6 or to a code-2 finish.
                                WifiP2pInfo info = (WifiP2pInfo) task.obj;
                                InetAddress groupAddress = info.groupOwnerAddress;
                                if (groupAddress != null) {
                                    start.key = groupAddress.getHostAddress();
                                }
                                P2pManagerHolder holder = this.controller.holder;
                                Objects.requireNonNull(holder);
                                try {
                                    WifiP2pManager manager = holder.manager;
                                    if (manager != null) {
                                        WifiP2pManager.Channel p2pChannel = holder.channel;
                                        if (p2pChannel != null) {
                                            manager.requestGroupInfo(p2pChannel, this);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        } else {
                            // Task 4 is the timeout, armed for 3 s while waiting for Wi-Fi and for
                            // 20 s once group setup begins.
                            start.fail(4);
                            break;
                        }
                    } else {
                        // The listener is registered before the channel is set and the group
                        // created, so no connection broadcast during creation is missed.
                        BroadcastHub.EventRequest request = new BroadcastHub.EventRequest();
                        request.addEvent(2);
                        BroadcastHub.getInstance().register(this.retryListener, request);
                        // A failed channel change ends the run with code 1. A successful change
                        // leads to task 3, which creates the group.
                        if (!this.controller.setChannels(channelNumber, new WifiP2pManager.ActionListener() {
                            @Override // android.net.wifi.p2p.WifiP2pManager.ActionListener
                            public void onFailure(int reason) {
                                if (SdkCore.debugEnabled) {
                                    Logger.logDebug("GoStarter", " set channel onFailure :" + channelNumber);
                                }
                                P2pGroupOwnerTask.this.stateQueue.finish(0, 1, null);
                            }

                            @Override // android.net.wifi.p2p.WifiP2pManager.ActionListener
                            public void onSuccess() {
                                P2pGroupOwnerTask.this.stateQueue.send(3);
                            }
                        })) {
                            // When setChannels returns false, group creation starts immediately
                            // and band is cleared, so the result reports no channel.
                            this.stateQueue.send(3);
                            band = 0;
                        }
                    }
                } else {
                    // Task 2 removes any existing group. Success arms the 20 s timeout and moves
                    // to task 7 after 500 ms, while failure falls back to task 1.
                    this.controller.removeGroup(new WifiP2pManager.ActionListener() {
                        @Override // android.net.wifi.p2p.WifiP2pManager.ActionListener
                        public void onSuccess() {
                            P2pGroupOwnerTask.this.stateQueue.enqueueDelayed(4, 20000L);
                            P2pGroupOwnerTask.this.stateQueue.enqueueDelayed(7, 500L);
                        }

                        @Override // android.net.wifi.p2p.WifiP2pManager.ActionListener
                        public void onFailure(int reason) {
                            P2pGroupOwnerTask.this.stateQueue.send(1);
                        }
                    });
                }
            } else {
                if (SdkCore.debugEnabled) {
                    Logger.logDebug("GoStarter", "p2p cancel");
                }
                // arg1 holds the reason: 3 from cancel, and 1 or 2 from channel, creation or
                // group-info failures.
                start.fail(task.arg1);
                break;
            }
        }
        // Cleanup runs on every exit path: the listener is detached, the channel is reset with
        // setChannels(0, null), and queued tasks such as a pending timeout are dropped before the
        // same queue is used again.
        BroadcastHub.getInstance().unregister(this.retryListener);
        this.controller.setChannels(0, null);
        this.stateQueue.clearTasks();
        return start;
    }

    @Override // app.hotspot.task.HotspotStarter
    public void cancel() {
        // The flag stops a call that has not started yet, and the code-3 task ends a loop that is
        // already running; P2pStartTask turns code 3 into error code 0.
        this.cancelled = true;
        this.stateQueue.finish(0, 3, null);
    }

    @Override // android.net.wifi.p2p.WifiP2pManager.ConnectionInfoListener
    public void onConnectionInfoAvailable(WifiP2pInfo info) {
        if (info != null && SdkCore.debugEnabled) {
            Logger.logWarning("GoStarter", "onConnectionInfoAvailable : isGroupOwner ----  " + info.isGroupOwner + " ---- group address:" + info.groupOwnerAddress);
        }
        // Info for groups that are not formed, or not owned by this device, is ignored;
        // retryListener asks again on the next broadcast.
        if (info != null && info.isGroupOwner && info.groupFormed) {
            this.stateQueue.finish(5, 0, info);
        }
    }

    @Override // android.net.wifi.p2p.WifiP2pManager.GroupInfoListener
    public void onGroupInfoAvailable(WifiP2pGroup group) {
        // A missing group, or one this device does not own, ends the loop with code 2.
        if (group != null && group.isGroupOwner()) {
            this.stateQueue.finish(6, 0, group);
        } else {
            this.stateQueue.finish(0, 2, null);
        }
    }
}
