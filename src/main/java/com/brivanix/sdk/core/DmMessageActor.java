/*
 * Builds and parses the JSON bodies of protocol packets: heartbeats, commands, login requests and
 * responses, grant responses, group endpoints, user descriptions, notifications and raw envelopes.
 * All builders go through buildPacket, which numbers packets from the shared static
 * messageSequence. Each parser rejects a null payload with ParseException("body is empty"),
 * decodes the bytes with the platform default charset and wraps JSON failures in ParseException.
 * buildLoginResponse and parseLoginResponse are a pair: each user is written as a string holding
 * that Peer's text and read back by parsing that string as a JSON object.
 */
package com.brivanix.sdk.core;

import android.text.TextUtils;

import app.connection.Packet;
import app.connection.ProtocolMessage;
import app.connection.ProtocolMessage2;
import app.transfer.Peer;
import app.transfer.SdkCore;
import app.util.Logger;

import com.brivanix.sdk.api.DmWlanUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DmMessageActor {

    /**
     * Shared by all builders and post-incremented once per packet; past Integer.MAX_VALUE it wraps
     * to negative.
     */
    public static int messageSequence;

    public static class Command {
        public String name;
        public Peer user;
    }

    /**
     * The sender's own description goes in commandContent, with a fixed maxMissHeartBeat of 4, in
     * a packet of type 10.
     */
    public static Packet buildHeartbeat(Peer self) throws JSONException {
        JSONObject bodyJSon = new JSONObject();
        bodyJSon.put("command", "HostHeartBeat");
        bodyJSon.put("maxMissHeartBeat", 4);
        bodyJSon.put("commandContent", self.toJson());
        return buildPacket(10, bodyJSon.toString(), null);
    }

    public static class ParseException extends Exception {
        public ParseException(String message) {
            super(message);
        }
    }

    /**
     * A missing "command" field fails; for Logout, HostHeartBeat and ClientHeartBeat the
     * commandContent object becomes the Peer, and any other name returns a Command whose user is
     * null.
     */
    public static Command parseCommand(Packet packet) throws ParseException {

        Command command = null;
        String body;
        if (packet.payload != null) {
            command = new Command();
            body = new String(packet.payload);
        } else {
            throw new ParseException("body is empty");
        }

        try {
            JSONObject bodyJSon = new JSONObject(body);

            command.name = bodyJSon.getString("command");

            if ("Logout".equals(command.name)) {
                JSONObject contentJSon = bodyJSon.getJSONObject("commandContent");
                command.user = new Peer(contentJSon);
            } else if ("HostHeartBeat".equals(command.name)) {
                JSONObject contentJSon = bodyJSon.getJSONObject("commandContent");
                command.user = new Peer(contentJSon);
            } else if ("ClientHeartBeat".equals(command.name)) {
                JSONObject contentJSon = bodyJSon.getJSONObject("commandContent");
                command.user = new Peer(contentJSon);
                int maxMissHeartbeat = bodyJSon.optInt("maxMissHeartBeat");
            }
        } catch (Exception e) {
            // Catching Exception also converts failures from the Peer constructor; the message may
            // be null.
            throw new ParseException(e.getMessage());
        }

        return command;
    }

    public static Packet buildPacket(int type, String body, String ext) {
        // A null body gives a null payload, which every parser here rejects.
        Packet packet = new Packet(type, messageSequence++, body != null ? body.getBytes() : null, null);
        return packet;
    }

    /**
     * ProtocolMessage2 is tried first and app.transfer.ProtocolMessage second; the first whose
     * valid flag is set is returned, otherwise ParseException.
     */
    public static ProtocolMessage parseProtocolMessage(Packet packet) throws ParseException {
        String body;
        if (packet.payload == null) {
            if (SdkCore.debugEnabled) {
                Logger.logWarning("MSG_ACTOR", "notification packet is null");
            }
            throw new ParseException("body is empty");
        }

        body = new String(packet.payload);

        ProtocolMessage notification = new ProtocolMessage2(body);
        if (notification.valid) {
            return notification;
        }

        notification = new app.transfer.ProtocolMessage(body);
        if (notification.valid) {
            return notification;
        }

        if (SdkCore.debugEnabled) {
            Logger.logWarning("MSG_ACTOR", "notification packet is invalid :" + body);
        }
        throw new ParseException("invalid group notification");
    }

    public static class GrantResponse {
        public boolean granted;
        public DmWlanUser user;
    }

    public static GrantResponse parseGrantResponse(Packet packet) throws ParseException {
        String body = null;
        if (packet.payload != null) {

            GrantResponse response = new GrantResponse();

            body = new String(packet.payload);
            try {
                JSONObject bodyJSon = new JSONObject(body);
                // granted defaults to false when the field is missing.
                response.granted = bodyJSon.optBoolean("isGranted");

                int reason = bodyJSon.optInt("reason");

                // optString returns the JSON text of a nested object, which is parsed again; an
                // absent or empty user leaves response.user null.
                String userStr = bodyJSon.optString("user");
                if (!TextUtils.isEmpty(userStr)) {
                    JSONObject userJSon = new JSONObject(userStr);
                    response.user = new DmWlanUser(userJSon);
                }

            } catch (JSONException e) {
                throw new ParseException(e.getMessage());
            }

            return response;
        } else {
            throw new ParseException("body is empty");
        }
    }

    /**
     * userList must be non-null when granted, and each Peer's toString must be JSON text because
     * parseLoginResponse parses every element as an object.
     */
    public static Packet buildLoginResponse(boolean granted, int reason, List<Peer> userList, String to) throws JSONException {

        JSONObject bodyJSon = new JSONObject();
        if (granted) {
            JSONArray userListJsonArray = new JSONArray();
            for (Peer user : userList) {
                userListJsonArray.put(user.toString());
            }
            bodyJSon.put("userList", userListJsonArray);
        }
        bodyJSon.put("isGranted", granted);
        bodyJSon.put("reason", reason);
        bodyJSon.put("to", to);

        Packet packet;
        if (granted) {
            // Granted responses use type 2, refusals type 1, both with priority 5.
            packet = buildPacket(2, bodyJSon.toString(), null);
        } else {
            packet = buildPacket(1, bodyJSon.toString(), null);
        }
        packet.priority = 5;
        return packet;
    }

    public static class LoginRequest {
        public Peer user;
        public String hostIp;
    }

    public static class LoginResponse {
        public boolean accepted;
        public List<Peer> users;
        public String toIp;
    }

    public static class GroupEndpoint {
        public int group;
        public String endpoint;
    }

    /**
     * The whole body is the Peer; hostIp becomes an empty string when absent.
     */
    public static LoginRequest parseLoginRequest(Packet packet, int aliasEnabled) throws ParseException {
        String body = null;
        if (packet.payload != null) {

            body = new String(packet.payload);
            try {
                JSONObject bodyJSon = new JSONObject(body);

                LoginRequest info = new LoginRequest();
                info.user = new Peer(bodyJSon);
                info.user.aliasEnabled = aliasEnabled;
                info.hostIp = bodyJSon.optString("hostIp");
                JSONArray extra = bodyJSon.optJSONArray("extra");

                return info;
            } catch (JSONException e) {
                throw new ParseException(e.getMessage());
            }
        } else {
            throw new ParseException("body is empty");
        }
    }

    public static LoginResponse parseLoginResponse(Packet packet, int aliasEnabled) throws ParseException {
        String body = null;
        if (packet.payload != null) {
            LoginResponse grant = new LoginResponse();
            body = new String(packet.payload);
            try {
                JSONObject bodyJSon = new JSONObject(body);

                grant.accepted = bodyJSon.optBoolean("isGranted");
                int reason = bodyJSon.optInt("reason");
                grant.toIp = bodyJSon.optString("to");

                if (grant.accepted) {
                    // getString returns the array's JSON text, so a missing userList throws while
                    // a present one is re-parsed as an array; users stays null when not accepted.
                    String userListStr = bodyJSon.getString("userList");
                    JSONArray userListJSon = new JSONArray(userListStr);

                    grant.users = new ArrayList<>();
                    for (int i = 0; i < userListJSon.length(); i++) {
                        JSONObject user = new JSONObject(userListJSon.getString(i));
                        Peer peer = new Peer(user);
                        peer.aliasEnabled = aliasEnabled;
                        grant.users.add(peer);
                    }
                }

                return grant;
            } catch (JSONException e) {
                throw new ParseException(e.getMessage());
            }
        } else {
            throw new ParseException("body is empty");
        }
    }

    public static GroupEndpoint parseGroupEndpoint(Packet packet) throws ParseException {
        String body = null;
        if (packet.payload != null) {

            body = new String(packet.payload);
            try {
                JSONObject bodyJSon = new JSONObject(body);

                GroupEndpoint result = new GroupEndpoint();

                // Absent fields default to group 0 and an empty endpoint.
                result.group = bodyJSon.optInt("grp");
                result.endpoint = bodyJSon.optString("ep");
                return result;
            } catch (JSONException e) {
                throw new ParseException(e.getMessage());
            }
        } else {
            throw new ParseException("body is empty");
        }
    }

    /**
     * Uses type 2, like a granted login response, but priority 15; a put failure is ignored and
     * leaves the body partly filled.
     */
    public static Packet buildGroupEndpointPacket(int group, String ep) {
        JSONObject body = new JSONObject();
        try {
            body.put("ep", ep);
            body.put("grp", group);
        } catch (JSONException ignored) {

        }
        Packet packet = buildPacket(2, body.toString(), null);
        packet.priority = 15;
        return packet;
    }

    /**
     * The whole body is the user description.
     */
    public static DmWlanUser parseWlanUser(Packet packet) throws ParseException {
        String body = null;
        if (packet.payload != null) {
            try {
                body = new String(packet.payload);
                JSONObject bodyJSon = new JSONObject(body);
                return new DmWlanUser(bodyJSon);
            } catch (JSONException e) {
                throw new ParseException(e.getMessage());
            }
        } else {
            throw new ParseException("body is empty");
        }
    }

    /**
     * A packet's type and body, so that it can be built again and echoed to its sender.
     */
    public static class Envelope {
        public int first;
        public String second;
    }

    /**
     * Keeps the packet type and the decoded body text without parsing them, so the body need not
     * be JSON.
     */
    public static Envelope parseEnvelope(Packet packet) throws ParseException {
        if (packet.payload == null) {
            throw new ParseException("body is empty");
        }
        Envelope envelope = new Envelope();
        envelope.first = packet.type;
        envelope.second = new String(packet.payload);
        return envelope;
    }
}
