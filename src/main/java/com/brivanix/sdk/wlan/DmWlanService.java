/*
 * Discovers peers on the local Wi-Fi network over UDP broadcast on a fixed port and exchanges
 * small reliable messages with them. Network broadcasts and flag changes become handler messages.
 * handleMessage, running on the given looper, creates the socket, starts the sender and receiver
 * threads, and periodically drops peers silent for 15 seconds. handlePacket updates the shared
 * DmWlanUserGroup, answers announcements, acknowledges and de-duplicates reliable packets, and
 * clears acknowledged ones from the sender's wait queue. Three bit masks gate all of this: enable
 * bits stop the service, request bits suppress replies, and ack bits pause the periodic wake and
 * cleanup.
 */
package com.brivanix.sdk.wlan;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import app.connection.BitMask;
import app.connection.DmConnectionManager;
import app.connection.Packet;
import app.transfer.DeviceInfo;
import app.transfer.SdkCore;
import app.transfer.SocketFactories;
import app.udp.Message2;
import app.udp.UdpReceiver;
import app.udp.UdpSender;
import app.util.Logger;
import app.util.WifiUtils;
import app.wifi.BroadcastHub;
import app.wifi.broadcast.BroadcastListener;

import com.brivanix.sdk.api.DmWlanUser;
import com.brivanix.sdk.core.DmMessageActor;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DmWlanService implements Handler.Callback, UdpReceiver.Listener, BroadcastListener {
    /**
     * Bound by MSG_CREATE_SOCKET and closed by stopThreads; it keeps its last value after a failed
     * bind, which is why callers also check isClosed.
     */
    public DatagramSocket socket = null;
    /**
     * Maps sender address plus message id to an expiry time, so a repeated reliable packet is
     * handled once within 10 seconds.
     */
    public ReliablePacketCache packetCache;
    /**
     * Each mask holds one bit per reason number. Any set bit here disables the service and makes
     * handleMessage ignore every message.
     */
    public BitMask enableFlags;
    /**
     * While any bit is set, announcements are not answered and incoming type 12 and login-result
     * packets are ignored.
     */
    public BitMask requestFlags;
    /**
     * While any bit is set, the sender is not woken and the periodic stale-user cleanup is not
     * scheduled.
     */
    public BitMask ackFlags;
    public Handler handler;
    public UdpReceiver receiver;
    public UdpSender sender;
    /**
     * Guards sender, which stopThreads may null on another thread while handlePacket reads it.
     */
    public Object senderLock;
    public String localAddress;
    public NetworkInfo.State networkState;
    public boolean running;
    public int retryCount = 0;
    /**
     * Every use casts this to DmConnectionManager, so the object passed in must be one.
     */
    public UserListener listener;
    public DmWlanUserGroup userGroup;

    public DmWlanService(final Context context, final Looper looper, final UserListener listener) {
        handler = new Handler(looper, this);
        senderLock = new Object();
        userGroup = new DmWlanUserGroup();
        this.listener = listener;
        packetCache = new ReliablePacketCache();
        enableFlags = new BitMask();
        requestFlags = new BitMask();
        ackFlags = new BitMask();
        // Bit 0 is set in all three masks. The service therefore starts disabled, silent and
        // paused until clearEnableFlag(0), clearRequestFlag(0) and postClearFlag(0) clear that
        // bit.
        ackFlags.setBit(0);
        requestFlags.setBit(0);
        enableFlags.setBit(0);
    }

    public final UdpSender getSender() {
        synchronized (senderLock) {
            return sender;
        }
    }

    /**
     * Tears down one session. The sender is interrupted under its lock, and closing the socket
     * ends the receiver's blocked receive. Users and the duplicate cache are emptied so the next
     * session starts with no peers, and listeners are told only if users existed.
     */
    public final void stopThreads() {
        running = false;
        synchronized (senderLock) {
            if (sender != null) {
                sender.interrupt();
                sender = null;
            }
        }
        if (receiver != null) {
            receiver.interrupt();
            receiver = null;
        }
        if (socket != null && !socket.isClosed()) {
            socket.close();
        }
        localAddress = null;
        if (userGroup.clearUsers()) {
            ((DmConnectionManager) listener).onUsersChanged(userGroup.getUserList());
        }
        packetCache.clear();
    }

    /**
     * Rebuilds the serialized local user and the type 0 announce message for a new address. It
     * locks the group, the same monitor setLocalNick uses, so the bytes and the packet always
     * change together.
     */
    public void updateLocalUser(String ip, int port) {
        DmWlanUserGroup group = userGroup;
        synchronized (group) {
            if (group.localUser == null) {
                group.localUser = new DmWlanUser(new DeviceInfo(Build.MODEL));
            }
            DmWlanUser localUser = group.localUser;
            localUser.ip = ip;
            localUser.port = port;
            byte[] bytes = group.localUserBytes = localUser.toString().getBytes();
            group.announcePacket = new Message2(0, bytes);
        }
    }

    /**
     * Same rebuild as updateLocalUser but from new device details, creating the local user on the
     * first call.
     */
    public void setLocalDevice(DeviceInfo device) {
        DmWlanUserGroup group = userGroup;
        synchronized (group) {
            DmWlanUser localUser = group.localUser;
            if (localUser == null) {
                group.localUser = new DmWlanUser(device);
            } else {
                localUser.update(device);
            }
            byte[] bytes = group.localUserBytes = group.localUser.toString().getBytes();
            group.announcePacket = new Message2(0, bytes);
        }
    }

    /**
     * Parses one datagram and dispatches on its type; whether the peer list changed is collected
     * in updated and reported once at the end.
     */
    public void handlePacket(DatagramPacket packet, final byte[] bytes) {
        String addr = packet.getAddress().getHostAddress();
        // Drops our own broadcasts, which come back on loopback or on the bound Wi-Fi address.
        if (packet.getAddress().isLoopbackAddress() || addr.equals(localAddress)) {
            return;
        }
        Message2 msg = new Message2(bytes, packet.getLength());
        msg.dest = addr;
        // header magic and protocol version
        if (msg.magic != 0x12345678 || msg.version != 5) {
            return;
        }
        boolean updated = false;
        switch (msg.type) {
            // Type 0 is an announcement. Unless request bits are set or no sender is running, the
            // sender is answered with a type 1 message carrying our user bytes. The announcing
            // user is recorded either way.
            case 0: {
                UdpSender sender = getSender();
                if (!requestFlags.isEmpty() || sender == null) {
                    updated = userGroup.addOrUpdateUser(new String(msg.payload));
                } else {
                    // answer with the local user before adding the remote one
                    Message2 msg2 = new Message2(1, userGroup.localUserBytes);
                    msg2.dest = msg.dest;
                    sender.enqueue(msg2);
                    updated = userGroup.addOrUpdateUser(new String(msg.payload));
                }
                break;
            }
            // Type 1 answers our own announcement, so it only records the user.
            case 1:
                updated = userGroup.addOrUpdateUser(new String(msg.payload));
                break;
            // Type 4 removes a peer by id. Payloads that fail to parse or lack IP or NICK are
            // ignored, and our own id is never removed.
            case 4: {
                String json = new String(msg.payload);
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    if (jsonObj.has("IP") && jsonObj.has("NICK")) {
                        DmWlanUser user = new DmWlanUser(jsonObj);
                        if (!userGroup.selfId.equals(user.deviceId)) {
                            updated = userGroup.removeUserById(user.getId());
                        }
                    }
                } catch (JSONException ex) {
                }
                break;
            }
            case 2: {
                // acknowledge the reliable packet ahead of everything queued
                long msgId = msg.msgId;
                // The ack is type 3 with the same msgId and no payload.
                Message2 msgPong = new Message2(3, null);
                msgPong.msgId = msgId;
                msgPong.cachedBytes = null;
                msgPong.dest = addr;
                UdpSender sender = getSender();
                if (sender != null) {
                    synchronized (sender.lock) {
                        // Index 0 puts the ack ahead of everything queued, and notifyAll wakes a
                        // sender thread waiting on the same lock.
                        sender.queue.add(0, msgPong);
                        sender.lock.notifyAll();
                    }
                }
                boolean handled = false;
                String cacheKey;
                synchronized (packetCache) {
                    cacheKey = addr + msg.msgId;
                    Long expired = packetCache.get(cacheKey);
                    if (expired != null) {
                        // A key stored less than 10000 ms ago marks a duplicate. An expired entry
                        // is removed and stored again with a fresh deadline, so a retry after 10
                        // seconds is processed as new. Duplicates are still acked above.
                        if (SystemClock.elapsedRealtime() < expired) {
                            handled = true;
                        } else {
                            packetCache.remove(cacheKey);
                        }
                    }
                    if (!handled) {
                        packetCache.put(cacheKey, SystemClock.elapsedRealtime() + 10000L);
                    }
                }
                if (!handled) {
                    DataInputStream is = null;
                    // Read or dispatch failures are swallowed; the ack has already been queued
                    // regardless.
                    try {
                        is = new DataInputStream(new ByteArrayInputStream(msg.payload));
                        Packet pkt = Packet.readFrom(is);
                        // Type 12 is forwarded to the listener as message 2004, only while no
                        // request bits are set.
                        if (pkt.type == 12 && requestFlags.isEmpty()) {
                            ((DmConnectionManager) listener).postMessage(2004, DmMessageActor.parseWlanUser(pkt));

                        } else if (pkt.type == 2 || pkt.type == 1) {
                            // Priority 12 on types 1 and 2 carries a login result, delivered only
                            // while no request bits are set.
                            if (pkt.priority == 12 && requestFlags.isEmpty()) {
                                DmMessageActor.GrantResponse userResult = DmMessageActor.parseGrantResponse(pkt);
                                ((DmConnectionManager) listener).onLoginResult(userResult.user, userResult.granted);
                            } else if (pkt.priority == 15) {
                                synchronized (this) {
                                }
                            }
                        } else if (pkt.type == 15) {
                            // Type 15 is answered by rebuilding a packet from its envelope and
                            // sending it back to the same address as a reliable type 2 message.
                            UdpSender echoSender = getSender();
                            if (echoSender != null) {
                                DmMessageActor.Envelope env = DmMessageActor.parseEnvelope(pkt);
                                Packet task = DmMessageActor.buildPacket(env.first, env.second, null);
                                Message2 msg2 = new Message2(2, null);
                                msg2.dest = msg.dest;
                                msg2.writePayload(task);
                                echoSender.enqueue(msg2);
                            }
                        }
                    } catch (Exception e) {
                    } finally {
                        try {
                            if (is != null) {
                                is.close();
                            }
                        } catch (IOException ex) {
                        }
                    }
                } else {
                    Logger.logDebug("DmWlanService", "throw duplicate packet");
                }
                break;
            }
            // Type 3 acknowledges one of our reliable messages. Every waiting message with that id
            // is removed under the sender's lock, so it is not sent again.
            case 3: {
                UdpSender sender = getSender();
                if (sender != null) {
                    long msgId = msg.msgId;
                    synchronized (sender.lock) {
                        if (SdkCore.debugEnabled) {
                            Logger.logDebug("DmUdpSender", "waitAckQueue size " + sender.delayed.size());
                        }
                        Iterator<UdpSender.DelayedMessage> it = sender.delayed.iterator();
                        while (it.hasNext()) {
                            if (it.next().message.msgId == msgId) {
                                if (SdkCore.debugEnabled) {
                                    Logger.logDebug("DmUdpSender", "remove wait ack " + msgId);
                                }
                                it.remove();
                            }
                        }
                    }
                }
                break;
            }
            default:
                break;
        }

        if (updated) {
            ((DmConnectionManager) listener).onUsersChanged(userGroup.getUserList());
        }
    }

    /**
     * 开启网络监听通知
     */
    private void openNetworkNotifier() {
        // Reset to UNKNOWN so the first state broadcast after registering always counts as a
        // change.
        networkState = NetworkInfo.State.UNKNOWN;
        // Subscribes to the two events onBroadcast handles.
        BroadcastHub.EventRequest request = new BroadcastHub.EventRequest();
        request.addEvent(1);
        request.addEvent(4);
        BroadcastHub.getInstance().register(this, request);
    }

    @Override
    public void onBroadcast(int what, Intent intent) {
        if (intent == null) {
            return;
        }
        switch (what) {
            case 1: {
                // A missing extra counts as disconnected, and every state other than CONNECTED
                // collapses to DISCONNECTED, so only real transitions between the two go further.
                NetworkInfo info = intent.getParcelableExtra("networkInfo");
                final NetworkInfo.State state;
                if (info == null) {
                    state = NetworkInfo.State.DISCONNECTED;
                } else {
                    state = info.getState() == NetworkInfo.State.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
                }
                if (networkState != state) {
                    networkState = state;
                    // On connect, pending create and stop messages are dropped and socket creation
                    // runs 3000 ms later. On loss, a stop runs at once.
                    if (state == NetworkInfo.State.CONNECTED) {
                        handler.removeMessages(1);
                        handler.removeMessages(2);
                        handler.sendEmptyMessageDelayed(1, 3000);
                    } else {
                        handler.removeMessages(1);
                        handler.removeMessages(2);
                        handler.sendEmptyMessage(2);
                    }
                }
                break;
            }
            case 4: {
                // Removing first collapses a burst of this event into one pending message.
                handler.removeMessages(MSG_NETWORK_CONNECTION_CHANGED);
                handler.sendEmptyMessage(MSG_NETWORK_CONNECTION_CHANGED);
                break;
            }
        }
    }

    @Override
    public boolean handleMessage(final Message msg) {
        // While any enable bit is set, every message, including stop, is consumed without action;
        // setEnableFlag stops the threads directly instead.
        if (!enableFlags.isEmpty()) {
            return true;
        }
        switch (msg.what) {
            case MSG_CREATE_SOCKET:
                if (!enableFlags.isEmpty()) {
                    break;
                }
                //上一次连接创建需要取消
                if (running) {
                    // Waits 300 ms after stopping the previous session before the same port is
                    // bound again.
                    stopThreads();
                    try {
                        Thread.sleep(300L);
                    } catch (Exception ex) {
                    }
                }
                InetSocketAddress addr;
                try {
                    // With no Wi-Fi address yet, this retries every 3000 ms until one appears;
                    // this path does not count toward retryCount.
                    localAddress = WifiUtils.getWifiIpAddress();
                    if (TextUtils.isEmpty(localAddress)) {
                        handler.removeMessages(MSG_CREATE_SOCKET);
                        handler.sendEmptyMessageDelayed(MSG_CREATE_SOCKET, 3000);
                        break;
                    }
                    userGroup.setLocalNick(localAddress);
                    DatagramSocket newSocket;
                    try {
                        // Counts consecutive bind failures and is reset on success. A failure
                        // schedules another try 3000 ms later only while the count is below 5, so
                        // the fifth failure in a row ends the retries.
                        retryCount++;
                        newSocket = new DatagramSocket(null);
                        SocketFactories.activeFactory.configure(newSocket);
                        //设置socket复用地址
                        newSocket.setReuseAddress(true);
                        newSocket.setBroadcast(true);

                        //绑定socket是将socket和本地ip地址绑定
                        addr = new InetSocketAddress(localAddress, PORT_WLAN);
                        // Binds to the Wi-Fi address on port 21346; handlePacket compares sources
                        // with the same localAddress to drop echoes of our own broadcasts.
                        newSocket.bind(addr);
                        socket = newSocket;
                        retryCount = 0;

                    } catch (Exception ex) {
                        Logger.logError("DmWlanService", "createSocket:" + ex.getMessage());
                        if (retryCount < 5) {
                            handler.removeMessages(MSG_CREATE_SOCKET);
                            handler.sendEmptyMessageDelayed(MSG_CREATE_SOCKET, 3000);
                        }
                    }

                    // Also catches a failed bind, where socket is still null or the one
                    // stopThreads closed.
                    if (socket != null && !socket.isClosed()) {
                        String myAddress = localAddress;
                        running = true;
                        sender = new UdpSender(socket, myAddress, userGroup);
                        sender.start();
                        // The sender is woken, and the 10 second cleanup cycle started, only when
                        // no ack bits are set.
                        if (ackFlags.isEmpty()) {
                            sender.wake();
                            handler.sendEmptyMessageDelayed(MSG_CLEANUP, 10000);
                        }
                        // Started after sender is assigned, so getSender already returns it when
                        // the first packets arrive.
                        receiver = new UdpReceiver(socket, this);
                        receiver.start();
                    } else {
                        Logger.logError("DmWlanService", "cannot create udp socket");
                    }
                } catch (Exception ex) {
                    Logger.logErrorWithException("DmWlanService", "createSocketThread", ex);
                }
                break;
            case MSG_NETWORK_CONNECTION_CHANGED: {
                UdpSender sender = getSender();
                // Wakes the sender and starts another cleanup cycle, but only when a session is
                // running and no ack bits are set.
                if (sender != null && ackFlags.isEmpty()) {
                    sender.wake();
                    handler.sendEmptyMessageDelayed(MSG_CLEANUP, 10000);
                }
                break;
            }
            case MSG_CLEANUP: {
                // Reschedules itself every 10000 ms while no ack bits are set; MSG_ACK_SET_NETWORK
                // removes the pending one to end the cycle.
                if (ackFlags.isEmpty()) {
                    handler.sendEmptyMessageDelayed(MSG_CLEANUP, 10000);
                    boolean changed;
                    synchronized (userGroup.users) {
                        int removals = 0;
                        Iterator<Map.Entry<String, DmWlanUser>> it = userGroup.users.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, DmWlanUser> entry = it.next();
                            long elapse = SystemClock.elapsedRealtime();
                            // A user is stale after 15000 ms of silence: lastSeen 100000 is
                            // removed once elapsedRealtime passes 115000. addOrUpdateUser
                            // refreshes lastSeen even for unchanged announcements.
                            if (entry.getValue().lastSeen + 3000 * 5 < elapse) {
                                it.remove();
                                removals++;
                            }
                        }
                        changed = removals > 0;
                    }
                    if (changed) {
                        ((DmConnectionManager) listener).onUsersChanged(userGroup.getUserList());
                    }
                }
                break;
            }
            case MSG_STOP:
                stopThreads();
                break;
            case MSG_ACK_CLEAR_NETWORK: {
                // Clearing an ack bit empties the peer list and always notifies. Once the last bit
                // is gone, the sender is woken and cleanup resumes.
                ackFlags.clearBit(msg.arg1);
                userGroup.clearUsers();
                ((DmConnectionManager) listener).onUsersChanged(userGroup.getUserList());
                UdpSender sender = getSender();
                if (sender != null && ackFlags.isEmpty()) {
                    sender.wake();
                    handler.sendEmptyMessageDelayed(MSG_CLEANUP, 10000);
                }
                break;
            }
            case MSG_ACK_SET_NETWORK: {
                // Setting an ack bit marks the sender not idle and cancels the pending cleanup,
                // pausing the cycle until every ack bit is cleared.
                ackFlags.setBit(msg.arg1);
                UdpSender sender = getSender();
                if (sender != null) {
                    sender.idle = false;
                }
                handler.removeMessages(MSG_CLEANUP);
                break;
            }
            default: {
                break;
            }
        }
        return true;
    }

    /**
     * Only the first bit set, taking the mask from empty to non-empty, cancels all queued handler
     * messages, stops network broadcasts and tears down the session; later bits only change the
     * mask. reason must be 0 to 31 to fit the int shift.
     */
    public synchronized void setEnableFlag(int reason) {
        boolean isEnabled = enableFlags.isEmpty();
        enableFlags.bits = 1 << reason | enableFlags.bits;
        if (isEnabled) {
            handler.removeCallbacksAndMessages(null);
            BroadcastHub.getInstance().unregister(this);
            stopThreads();
        }
    }

    /**
     * Only the clear that empties the mask restarts listening. For example, with bits 0b011,
     * clearing reason 1 leaves 0b001 and nothing happens; clearing reason 0 then reopens the
     * notifier.
     */
    public synchronized void clearEnableFlag(int reason) {
        boolean isEnabled = enableFlags.isEmpty();
        enableFlags.bits = ~(1 << reason) & enableFlags.bits;
        if (enableFlags.isEmpty() && !isEnabled) {
            openNetworkNotifier();
        }
    }

    /**
     * Takes effect on the next packet handled; no message is posted.
     */
    public synchronized void setRequestFlag(int reason) {
        requestFlags.bits = 1 << reason | requestFlags.bits;
    }

    public synchronized void clearRequestFlag(int reason) {
        requestFlags.bits = ~(1 << reason) & requestFlags.bits;
    }

    /**
     * Ack bits change on the handler thread, in order with the other messages, rather than on the
     * caller's thread.
     */
    public synchronized void postSetFlag(int reason) {
        handler.sendMessage(handler.obtainMessage(MSG_ACK_SET_NETWORK, reason, 0, null));
    }

    public synchronized void postClearFlag(int reason) {
        handler.sendMessage(handler.obtainMessage(MSG_ACK_CLEAR_NETWORK, reason, 0, null));
    }

    /**
     * Handler message codes; onBroadcast also sends 1 and 2 as literals.
     */
    private static final int MSG_CREATE_SOCKET = 1;
    private static final int MSG_STOP = 2;
    private static final int MSG_NETWORK_CONNECTION_CHANGED = 103;
    private static final int MSG_CLEANUP = 102;
    private static final int MSG_ACK_SET_NETWORK = 101;
    private static final int MSG_ACK_CLEAR_NETWORK = 100;
    private static final int PORT_WLAN = 21346;

    /**
     * Insertion-ordered, not access-ordered, so once more than 512 keys are held the oldest stored
     * key is evicted, even if it was seen recently.
     */
    public class ReliablePacketCache extends LinkedHashMap<String, Long> {
        private static final int MAX_CACHE_SIZE = 512;

        public ReliablePacketCache() {
            super(64, 0.75f, false);
        }

        @Override
        public boolean removeEldestEntry(Map.Entry<String, Long> eldest) {
            return size() > MAX_CACHE_SIZE;
        }

        /**
         * Synchronized on the cache itself, the same monitor handlePacket locks around get, put
         * and remove.
         */
        @Override
        public synchronized void clear() {
            super.clear();
        }
    }

    public interface UserListener {
    }
}
