/*
 * Runs one star-shaped group over a set of client sessions, as host or as member: members talk
 * only to the host, and the host relays between members, keeps the member list and announces joins
 * and leaves. onMessage handles relaying and heartbeats at once and passes logins, login
 * responses, member notices and logouts through postMessage, so list changes run on the handler's
 * looper thread. The heartbeat timer shares that looper and the session list. onSend and onPair
 * follow the same routing, with members stamping the final destination into the packet's ip field
 * for the host to act on.
 */
package app.connection;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.text.StringUtils2;
import app.transfer.Peer;
import app.transfer.SdkCore;
import app.util.LocalAddressStore;
import app.util.Logger;
import app.util.NetworkUtils;
import app.util.WifiUtils;

import com.brivanix.sdk.api.DmConnectionState;
import com.brivanix.sdk.core.DmMessageActor;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StarGroup extends StateHandler implements HeartbeatTimer.HeartbeatOwner {

    /**
     * Built on the caller's looper; postMessage compares the current thread with this looper's
     * thread to decide whether a message is queued or run at once.
     */
    public Handler handler;

    public SocketGroup connections;
    public boolean isHost;
    /**
     * Address of the host session; set only on the member side, in onStart, and used as the single
     * target for all member traffic.
     */
    public String hostIp;
    /**
     * Other group members, with the local device kept out: the login paths skip it or prepend it
     * separately.
     */
    public UserList memberList;
    public ClientDispatcher groupNotifier;
    public StateHandler.StateListener stateCallback;
    public HeartbeatTimer heartbeatTimer;

    public StarGroup(Looper looper, SocketGroup connections) {
        // messageCallback is an instance field initializer, so it has already run when this body
        // executes and is not null here.
        handler = new Handler(looper, messageCallback);
        this.connections = connections;
        // The timer shares this handler's looper and the same session list used for sending.
        this.heartbeatTimer = new HeartbeatTimer(connections, handler.getLooper(), this);
    }

    @Override
    public void onStart(ClientSession client) {
        if (SdkCore.debugEnabled) {
            Logger.logDebug("StarGroup", "addConnection before remove");
            memberList.dump();
        }
        // A new session at an existing member's address means that member's earlier entry is
        // stale; it is dropped, reported to listeners with 2 (the value every removal path uses)
        // and, on the host, announced to the other members.
        Peer prev = memberList.findById(client.getStateName());
        if (prev != null && memberList.find(prev) != null) {
            memberList.users.remove(prev);
        }
        if (prev != null) {
            if (SdkCore.debugEnabled) {
                StringUtils2.logWithValue(StringUtils2.newBuilder("addConnection Duplicate user :"), prev.etag, "StarGroup");
                memberList.dump();
            }
            groupNotifier.notifyClient(prev, 2);
            broadcastMemberChange(prev, 2);
        }
        // On a member the only session opened is the one to the host, so its address becomes
        // hostIp, the heartbeat starts with the current count, and a type 5 hello carrying the
        // local device and the host address used is sent; the host treats type 5 as a login
        // request.
        if (!isHost) {
            hostIp = client.getStateName();
            if (SdkCore.debugEnabled) {
                Logger.logDebug("StarGroup", StringUtils2.newBuilder("host ip ").append(client.getStateName()).toString());
            }
            heartbeatTimer.start(false, count);
            // say hello to master
            JSONObject jSONObject = DeviceHolder.localDevice.toJson();
            try {
                jSONObject.put("hostIp", hostIp);
            } catch (JSONException e) {
            }
            Packet pack = DmMessageActor.buildPacket(5, jSONObject.toString(), null);
            connections.sendTo(pack, hostIp);
        }
    }

    @Override
    public boolean isBusy() {
        // Stops the heartbeat and drops any queued 5000 message, so no heartbeat fires after the
        // logout.
        heartbeatTimer.running = false;
        // 5000: heartbeat period message
        heartbeatTimer.handler.removeMessages(5000);
        // With no members nobody is told; false is returned and nothing is sent or cleared.
        if (this.memberList.size() == 0) {
            return false;
        }
        try {
            // send logout
            Peer peer = DeviceHolder.localDevice;
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("command", "Logout");
            jSONObject.put("commandContent", peer.toJson());
            Packet packet = DmMessageActor.buildPacket(10, jSONObject.toString(), null);
            // The host clears the packet's ip and passes a null target, which sendTo turns into a
            // send to every open session; a member sends only to its host.
            if (isHost) {
                packet.setIp(null);
                connections.sendTo(packet, null);
            } else {
                connections.sendTo(packet, hostIp);
            }
        } catch (Exception e) {
        }
        // Taken before the clear so each of these users can be reported to listeners with 2
        // afterwards.
        List<Peer> users = this.memberList.getUsers();
        if (SdkCore.debugEnabled) {
            Logger.logDebug("StarGroup", StringUtils2.newBuilder("exitGroup before clear user count ").append(users.size()).toString());
        }
        this.memberList.users.clear();
        if (SdkCore.debugEnabled) {
            StringBuilder newBuilder = StringUtils2.newBuilder("exitGroup after clear user count");
            Logger.logDebug("StarGroup", newBuilder.append(this.memberList.size()).toString());
            this.memberList.dump();
        }
        this.groupNotifier.notifyClients(users, 2);
        return true;
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onRemove(ClientSession client) {
        // Only the host keeps per-member state tied to sessions; a member's sole session is to the
        // host, so losing it ends the group with that session's id and last code.
        if (isHost) {
            if (SdkCore.debugEnabled) {
                StringBuilder sb = StringUtils2.newBuilder("handleDisconnect user count before remove :");
                Logger.logDebug("StarGroup", sb.append(memberList.size()).toString());
                memberList.dump();
            }
            Peer peer = memberList.findById(client.getStateName());
            if (peer != null && memberList.find(peer) != null) {
                memberList.users.remove(peer);
            }
            if (SdkCore.debugEnabled) {
                StringBuilder sb = StringUtils2.newBuilder("handleDisconnect user count after remove :");
                Logger.logDebug("StarGroup", sb.append(memberList.size()).toString());
                memberList.dump();
            }

            if (peer != null) {
                groupNotifier.notifyClient(peer, 2);
                broadcastMemberChange(peer, 2);
            }

            // In STATE_WLAN_START the host ends the group once the last member has gone.
            if (connectionState == DmConnectionState.STATE_WLAN_START && memberList.size() == 0) {
                ((DmConnectionManager) stateCallback).stopGroup(client.id, client.lastCode);
            }
        } else {
            ((DmConnectionManager) stateCallback).stopGroup(client.id, client.lastCode);
        }
    }

    @Override
    public boolean onMessage(Packet packet, ClientSession sender) {
        // The state name is the peer address used for every lookup and reply below; cid becomes
        // arg1 of posted messages and must equal count for messageCallback to act on them.
        String senderIp = sender.getStateName();
        int cid = sender.id;
        try {
            // Type 5 is the hello from onStart; the claimed user address is overwritten with the
            // address the packet really came from, so later routing by address reaches this
            // session.
            if (packet.type == 5) {
                sender.getStateCode();
                DmMessageActor.LoginRequest result = DmMessageActor.parseLoginRequest(packet, 0);
                Peer user = result.user;
                sender.getStateCode();
                user.aliasEnabled = 0;
                if (!senderIp.equals(result.user.ipAddress)) {
                    result.user.ipAddress = senderIp;
                }
                ((DmConnectionManager) stateCallback).notifyVersion(result.user.profile);
                // login request
                postMessage(1000, cid, result);
            } else if (packet.type == 10) {
                DmMessageActor.Command extract = DmMessageActor.parseCommand(packet);
                if ("Logout".equals(extract.name)) {
                    // On the host a Logout is accepted only when the member at the sender's
                    // address is the same entry as the one named, so one member cannot remove
                    // another; an accepted one is then relayed to all other members.
                    if (isHost) {
                        // a member may only log itself out
                        Peer member = memberList.findById(senderIp);
                        if (member == null || member != memberList.find(extract.user)) {
                            return false;
                        }
                    }
                    // logout
                    postMessage(1004, cid, extract.user);
                    if (isHost) {
                        connections.broadcastExcept(packet, senderIp);
                    }
                } else if ("ClientHeartBeat".equals(extract.name)) {
                    if (SdkCore.debugEnabled) {
                        Logger.logDebug("StarGroup", "recv client hb " + senderIp);
                    }
                    // The host answers a member heartbeat with its own, and clears that session's
                    // miss count only when its id is the one the timer is tracking.
                    try {
                        Packet pack = DmMessageActor.buildHeartbeat(DeviceHolder.localDevice);
                        connections.sendTo(pack, senderIp);
                    } catch (JSONException e) {
                    }
                    HeartbeatTimer ht = heartbeatTimer;
                    ClientSession s = ht.clientGroup.findConnection(senderIp);
                    if (s != null && s.id == ht.targetId) {
                        s.missCount = 0;
                    }
                } else if ("HostHeartBeat".equals(extract.name)) {
                    if (SdkCore.debugEnabled) {
                        Logger.logDebug("StarGroup", "recv host hb " + senderIp);
                    }
                    // On a member, any host heartbeat resets the timer's miss count.
                    heartbeatTimer.missCount = 0;
                } else if ("EvictMember".equals(extract.name)) {
                    // Only a member obeys eviction, stopping the group with code 102.
                    if (!isHost) {
                        ((DmConnectionManager) stateCallback).stopGroup(cid, 102);
                    }
                } else if ("ConfirmLogin".equals(extract.name)) {
                    // a confirmed login needs no handling
                }
            } else if (packet.type == 4) {
                // member notification
                if (!isHost) {
                    // Type 4 member notices are only acted on by members; the host creates them
                    // itself in broadcastMemberChange.
                    ProtocolMessage protocolMsg = DmMessageActor.parseProtocolMessage(packet);
                    if (protocolMsg instanceof ProtocolMessage2) {
                        postMessage(1003, cid, protocolMsg);
                    }
                }
            } else if (packet.type == 7) {
                // Type 7 carries either a member notice or a routed protocol message; invalid ones
                // are ignored.
                ProtocolMessage protocolMsg = DmMessageActor.parseProtocolMessage(packet);
                if (protocolMsg.valid) {
                    if (protocolMsg instanceof ProtocolMessage2) {
                        ProtocolMessage2 msg = (ProtocolMessage2) protocolMsg;
                        // Only the host handles a member notice arriving as type 7; a member does
                        // nothing with it.
                        if (isHost) {
                            // forward, override address
                            boolean fallback = false;
                            // If the notice claims an address other than the one it came from, the
                            // address is corrected and a fresh type 4 packet is built; otherwise
                            // the received packet is retyped to 4 in place and relayed. Either way
                            // the sender is left out.
                            if (msg.valid && msg.user != null && senderIp != null && !senderIp.equals(msg.user.ipAddress)) {
                                msg.user.ipAddress = senderIp;
                                fallback = true;
                            }

                            Packet pack;
                            if (!fallback) {
                                packet.type = 4;
                                connections.broadcastExcept(packet, senderIp);
                            } else {
                                pack = DmMessageActor.buildPacket(4, msg.toWireString(), null);
                                connections.broadcastExcept(pack, senderIp);
                            }

                            return true;
                        }
                    } else if (protocolMsg instanceof app.transfer.ProtocolMessage) {
                        app.transfer.ProtocolMessage _protocolMsg = (app.transfer.ProtocolMessage) protocolMsg;

                        if (SdkCore.debugEnabled) {
                            Logger.logDebug("StarGroup", "fsp Destination = " + _protocolMsg.destination);
                            Logger.logDebug("StarGroup", "fsp local ip = " + DeviceHolder.localDevice.ipAddress);
                            Logger.logDebug("StarGroup", "fsp mIsHost = " + isHost);
                            Logger.logDebug("StarGroup", "fsp method = " + _protocolMsg.method);
                            Logger.logDebug("StarGroup", "fsp content = " + _protocolMsg.items);
                        }

                        // A null destination also counts as not for the host; sendTo with a null
                        // target then reaches every open session, the sender included.
                        if (isHost && (_protocolMsg.destination == null || !_protocolMsg.destination.equals(DeviceHolder.localDevice.ipAddress))) {
                            // the host relays messages meant for another member
                            connections.sendTo(packet, _protocolMsg.destination);
                            return true;
                        } else {
                            // For this device, INVITE passes all items on, while MESSAGE passes
                            // only the first item and only if it is a JSON object; other methods
                            // are ignored.
                            if ("INVITE".equals(_protocolMsg.method)) {
                                groupNotifier.notifyArray(_protocolMsg.items);
                            } else if ("MESSAGE".equals(_protocolMsg.method)) {
                                JSONObject items = null;
                                if (_protocolMsg.items != null && _protocolMsg.items.length() > 0) {
                                    items = _protocolMsg.items.optJSONObject(0);
                                }
                                if (items != null) {
                                    groupNotifier.notifyMessage(items);
                                }
                            }
                        }
                    }
                }
            } else if (packet.type == 1 || packet.type == 2) {
                // Only type 1 or 2 packets with priority 5 are read as login responses; others of
                // these types are ignored.
                if (packet.priority == 5) {
                    sender.getStateCode();
                    DmMessageActor.LoginResponse lr = DmMessageActor.parseLoginResponse(packet, 0);
                    // login response
                    postMessage(1001, cid, lr);

                    // An accepted member confirms to its host with a ConfirmLogin command, which
                    // the host receives without acting on it.
                    if (lr.accepted) {
                        if (!isHost) {
                            // confirm login
                            try {
                                JSONObject obj = new JSONObject();
                                obj.put("command", "ConfirmLogin");
                                Packet pack = DmMessageActor.buildPacket(10, obj.toString(), null);
                                connections.sendTo(pack, hostIp);
                            } catch (JSONException e) {
                            }
                        }
                    }
                }
            } else if (packet.type == 11 || packet.type == 13) {
                // On the host a nonzero ip is the final destination a member stamped in onSend;
                // unless it names the host itself, the host swaps in the sender's address and
                // forwards, so the receiver learns who sent it.
                if (isHost) {
                    if (packet.ip != 0) {
                        String origIp = packet.getIpString();
                        if (origIp != null ? !origIp.equals(DeviceHolder.localDevice.ipAddress) : true) {
                            packet.setIp(senderIp);
                            connections.sendTo(packet, origIp);
                            return true;
                        }
                    }
                    // Only type 11 carries text for listeners; a type 13 that reaches here is
                    // dropped. A null payload throws, the catch below swallows it, and false is
                    // returned.
                    if (packet.type == 11) {
                        if (packet.payload == null) {
                            throw new DmMessageActor.ParseException("body is empty");
                        } else {
                            String str = new String(packet.payload);
                            groupNotifier.notifyStrings(str, senderIp);
                        }
                    }
                } else {
                    if (packet.type == 11) {
                        if (packet.payload == null) {
                            throw new DmMessageActor.ParseException("body is empty");
                        }

                        String str = new String(packet.payload);
                        String ip = senderIp;
                        // Packets the host relayed carry the original sender in ip, so that
                        // address replaces the host's.
                        if (packet.ip != 0) {
                            ip = packet.getIpString();
                        }
                        groupNotifier.notifyStrings(str, ip);
                    }
                }
            }
        } catch (Exception e) {

        }
        // Every path ending here, including a parse failure or a refused logout, returns false;
        // true comes back only when the packet was relayed.
        return false;
    }

    @Override
    public void onSend(Packet packet, String ip) {
        // A member always sends through the host, putting the real destination into the packet's
        // ip unless that destination is the host; the host sends directly.
        if (!isHost) {
            if (!TextUtils.equals(hostIp, ip)) {
                packet.setIp(ip);
            }
            connections.sendTo(packet, hostIp);
        } else {
            connections.sendTo(packet, ip);
        }
    }

    @Override
    public void onPair(String pin, String senderIp) {
        // Pairing uses the same routing as onSend, wrapping the pin in a type 7 packet.
        Packet packet = DmMessageActor.buildPacket(7, pin, null);
        if (!isHost) {
            packet.setIp(senderIp);
            connections.sendTo(packet, hostIp);
        } else {
            connections.sendTo(packet, senderIp);
        }
    }

    public final void broadcastMemberChange(Peer peer, int flag) {
        // Only the host announces membership changes, and only when any session exists; the
        // affected peer's own address is left out.
        if (!isHost || connections.connections.size() <= 0) {
            return;
        }
        ProtocolMessage2 dmMessageActor = new ProtocolMessage2(flag);
        dmMessageActor.user = peer;
        Packet rspPacket = DmMessageActor.buildPacket(4, dmMessageActor.toWireString(), null);
        connections.broadcastExcept(rspPacket, peer.ipAddress);
    }

    public Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages whose arg1 differs from the inherited count are dropped but still reported
            // as handled.
            if (msg.arg1 != count) {
                return true;
            }
            if (msg.what == 1000) {
                // login request
                DmMessageActor.LoginRequest message = (DmMessageActor.LoginRequest) msg.obj;
                // handle message, validate login request
                if (connectionState == DmConnectionState.STATE_WIFI_START) {
                    if (SdkCore.debugEnabled) {
                        Logger.logDebug("StarGroup", StringUtils2.newBuilder("handleLogin Local Ip ").append(DeviceHolder.localDevice.ipAddress).toString());
                        StringUtils2.logWithValue(new StringBuilder().append("handleLogin host "), message.hostIp, "StarGroup");
                    }
                    // In STATE_WIFI_START the host adopts the host address the joiner reported if
                    // it differs from the local one, stores it and reports the change.
                    if (!TextUtils.isEmpty(message.hostIp)) {
                        if (!TextUtils.equals(message.hostIp, DeviceHolder.localDevice.ipAddress)) {
                            String crIp = message.hostIp;
                            DeviceHolder.localDevice.ipAddress = crIp;
                            LocalAddressStore.getInstance().saveHostAddress(DeviceHolder.localDevice.ipAddress);
                            ((DmConnectionManager) stateCallback).onUpdateLocalIp();
                        }
                    } else {
                        if (!NetworkUtils.isNetworkAvailable()) {
                            // derive the gateway address from the joining user's address
                            String ip = message.user.ipAddress;
                            int lastIndex = ip.lastIndexOf(".");
                            if (lastIndex > 0) {
                                String userIp = ip.substring(0, lastIndex);
                                String crIp = userIp + ".1";
                                if (!TextUtils.equals(crIp, DeviceHolder.localDevice.ipAddress)) {
                                    LocalAddressStore.getInstance().saveHostAddress(crIp);
                                    DeviceHolder.localDevice.ipAddress = crIp;
                                    ((DmConnectionManager) stateCallback).onUpdateLocalIp();
                                }
                            }
                        }
                    }
                }
                // Fills the local address only if it is still empty, from the source matching the
                // state.
                initLocalIp();
                boolean refused = false;
                // At most four members are admitted; a login while four are listed is refused.
                if (memberList.size() >= 4) {
                    refused = true;
                }
                if (!refused) {
                    // refresh user list
                    if (SdkCore.debugEnabled) {
                        StringBuilder sb = StringUtils2.newBuilder("handleLogin user count before remove :");
                        Logger.logDebug("StarGroup", sb.append(memberList.size()).toString());
                        memberList.dump();
                    }
                    // A re-login of a known user replaces its entry: listeners hear of the
                    // removal, the session at the old address is closed, and the others are told,
                    // with the entry's address already updated to the new one.
                    final Peer existingUser = memberList.remove(message.user);
                    if (existingUser != null) {
                        if (SdkCore.debugEnabled) {
                            StringBuilder sb2 = StringUtils2.newBuilder("handleLogin user count after remove :");
                            Logger.logDebug("StarGroup", sb2.append(memberList.size()).toString());
                            memberList.dump();
                        }
                        groupNotifier.notifyClient(existingUser, 2);
                        ClientSession dis = connections.removeConnection(existingUser.ipAddress);
                        if (dis != null) {
                            dis.close();
                        }
                        existingUser.ipAddress = message.user.ipAddress;
                        broadcastMemberChange(existingUser, 2);
                    }
                    final List<Peer> userList = memberList.getUsers();
                    // The response list puts the local device first, ahead of existing members;
                    // the joiner itself then goes into memberList.
                    userList.add(0, DeviceHolder.localDevice);
                    memberList.users.add(message.user);
                    if (SdkCore.debugEnabled) {
                        StringBuilder sb3 = StringUtils2.newBuilder("handleLogin user count after add :");
                        Logger.logDebug("StarGroup", sb3.append(memberList.size()).toString());
                        memberList.dump();
                    }
                    // send login response to joined user
                    Packet rspPacket = null;
                    String address = message.user.ipAddress;
                    try {
                        rspPacket = DmMessageActor.buildLoginResponse(true, 0, userList, address);
                        connections.sendTo(rspPacket, address);
                    } catch (JSONException e) {
                    }
                    // Listeners and other members hear of the joiner with 1, the value every
                    // addition uses.
                    groupNotifier.notifyClient(message.user, 1);
                    broadcastMemberChange(message.user, 1);
                } else {
                    // A refused joiner gets a negative response with code 5 and no user list.
                    String ip = message.user.ipAddress;
                    try {
                        Packet packet = DmMessageActor.buildLoginResponse(false, 5, null, ip);
                        connections.sendTo(packet, ip);
                    } catch (JSONException e) {
                    }
                }
            } else if (msg.what == 1001) {
                // login response
                DmMessageActor.LoginResponse data = (DmMessageActor.LoginResponse) msg.obj;
                handleLoginResponse(data);
            } else if (msg.what == 1003) {
                // member change notification
                ProtocolMessage2 message = (ProtocolMessage2) msg.obj;

                // A notice about this device is ignored. Otherwise any existing entry is removed
                // and reported, then re-added unless the method is DELETE, so ADD, UPDATE and
                // unknown methods all leave the peer listed once.
                if (!message.user.equals(DeviceHolder.localDevice)) {
                    Peer removedPeer = memberList.remove(message.user);
                    if (removedPeer != null) {
                        groupNotifier.notifyClient(removedPeer, 2);
                    }
                    int event = -1;
                    if ("ADD".equals(message.method)) {
                        event = 1;
                    } else if ("DELETE".equals(message.method)) {
                        event = 2;
                    } else if ("UPDATE".equals(message.method)) {
                        event = 3;
                    }
                    if (2 != event) {
                        memberList.users.add(message.user);
                        groupNotifier.notifyClient(message.user, 1);
                    }
                }
            } else if (msg.what == 1004) {
                // logout
                Peer peer = (Peer) msg.obj;
                if (SdkCore.debugEnabled) {
                    StringUtils2.logWithValue(StringUtils2.newBuilder("logout "), peer.ipAddress, "StarGroup");
                }
                if (isHost) {
                    if (SdkCore.debugEnabled) {
                        StringBuilder sb = StringUtils2.newBuilder("handleLogout user count before remove :");
                        Logger.logDebug("StarGroup", sb.append(memberList.size()).toString());
                        memberList.dump();
                    }
                    // remove from member list and disconnect the connection
                    Peer existing = memberList.find(peer);
                    // The host removes the member, closes its session and tells the others; in
                    // STATE_WLAN_START an empty list then ends the group with code 0.
                    if (existing != null) {
                        memberList.users.remove(peer);
                    }
                    if (existing != null) {
                        if (SdkCore.debugEnabled) {
                            StringBuilder sb = StringUtils2.newBuilder("handleLogout user count after remove :");
                            Logger.logDebug("StarGroup", sb.append(memberList.size()).toString());
                            memberList.dump();
                        }

                        groupNotifier.notifyClient(existing, 2);
                        ClientSession conn = connections.removeConnection(existing.ipAddress);
                        if (conn != null) {
                            conn.close();
                        }

                        broadcastMemberChange(existing, 2);
                        if (SdkCore.debugEnabled) {
                            Logger.logDebug("StarGroup", "logout user remove");
                        }
                    }
                    if (connectionState == DmConnectionState.STATE_WLAN_START) {
                        if (memberList.size() == 0) {
                            ((DmConnectionManager) stateCallback).stopGroup(count, 0);
                        }
                    }
                } else {
                    // remove user from member list
                    Peer existing = memberList.find(peer);
                    if (existing != null) {
                        if (SdkCore.debugEnabled) {
                            Logger.logDebug("StarGroup", StringUtils2.newBuilder("host ip ").append(hostIp).toString());
                            StringUtils2.logWithValue(new StringBuilder().append("logout ip "), existing.ipAddress, "StarGroup");
                        }
                        // On a member, a logout from the host's own address ends the group with
                        // code 103; any other address is just removed from the list.
                        if (isHost || !hostIp.equals(existing.ipAddress)) {
                            if (SdkCore.debugEnabled) {
                                Logger.logDebug("StarGroup", "client logout");
                            }
                            if (memberList.find(peer) != null) {
                                memberList.users.remove(peer);
                            }
                            groupNotifier.notifyClient(existing, 2);
                        } else {
                            if (SdkCore.debugEnabled) {
                                Logger.logDebug("StarGroup", "host logout");
                            }
                            ((DmConnectionManager) stateCallback).stopGroup(count, 103);
                        }
                    }
                }
                // Every listener's onPeerFound gets the logged-out peer in both roles, whether or
                // not it was listed.
                for (app.transfer.ConnectionListener l : groupNotifier.listeners) {
                    l.onPeerFound(peer);
                }
            }

            return true;
        }
    };

    private void handleLoginResponse(DmMessageActor.LoginResponse data) {
        if (SdkCore.debugEnabled) {
            StringUtils2.logWithValue(StringUtils2.newBuilder("handleLoginResponse toIp "), data.toIp, "StarGroup");
        }

        // The host's response can tell this device its own address; a non-empty differing value
        // replaces the local one before the fallback in initLocalIp.
        if (!TextUtils.isEmpty(data.toIp) && !TextUtils.equals(data.toIp, DeviceHolder.localDevice.ipAddress)) {
            String ip = data.toIp;
            DeviceHolder.localDevice.ipAddress = ip;
        }
        initLocalIp();

        // On acceptance the list is replaced by the host's minus the local device: every earlier
        // member is reported with 2 and every listed one with 1, even a peer in both. A refusal
        // stops the group with code 5.
        if (data.accepted) {
            List<Peer> prev = this.memberList.getUsers();
            this.memberList.users.clear();
            groupNotifier.notifyClients(prev, 2);
            for (Peer peer : data.users) {
                if (!peer.equals(DeviceHolder.localDevice)) {
                    memberList.users.add(peer);
                    groupNotifier.notifyClient(peer, 1);
                }
            }
            if (SdkCore.debugEnabled) {
                StringBuilder sb = StringUtils2.newBuilder("handleLoginResponse ");
                Logger.logDebug("StarGroup", sb.append(memberList.size()).toString());
                memberList.dump();
            }
        } else {
            ((DmConnectionManager) stateCallback).stopGroup(count, 5);
        }
    }

    public final void postMessage(int what, int target, Object param) {
        // Off the looper thread the message is queued; on it, a fresh Message runs synchronously,
        // so the change is done before postMessage returns.
        if (Thread.currentThread() != handler.getLooper().getThread()) {
            Message msg = handler.obtainMessage(what, target, 0, param);
            handler.sendMessage(msg);
            return;
        }
        Message msg2 = new Message();
        msg2.what = what;
        msg2.obj = param;
        msg2.arg1 = target;
        messageCallback.handleMessage(msg2);
    }

    public final void initLocalIp() {
        // Nothing happens when an address is already set or the state matches none of the
        // branches.
        if (TextUtils.isEmpty(DeviceHolder.localDevice.ipAddress)) {
            if (connectionState == DmConnectionState.STATE_WIFI_JOIN || connectionState == DmConnectionState.STATE_WLAN_JOIN || connectionState == DmConnectionState.STATE_WLAN_START) {
                String localAddress = WifiUtils.getWifiIpAddress();
                DeviceHolder.localDevice.ipAddress = localAddress;
            } else if (connectionState == DmConnectionState.STATE_P2P_JOIN || connectionState == DmConnectionState.STATE_P2P_START) {
                String localAddress = WifiUtils.getP2pIp();
                DeviceHolder.localDevice.ipAddress = localAddress;
            } else if (connectionState == DmConnectionState.STATE_WIFI_START) {
                String localAddress = WifiUtils.getHotspotIp();
                DeviceHolder.localDevice.ipAddress = localAddress;
            }

        }
    }
}
