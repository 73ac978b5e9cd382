package com.zenbezo.minishare.manager.im.msg;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * One IM message (chat text, command or push data) with its ids, direction, status and
 * attributes ("ext": z_msg_type, names, paths and such).
 * type: 1 text, 2 image, 3 command, 4 file, 5 push data, 6 unknown; direction: 1 send,
 * 2 receive; chatType: 1 chat, 2 group chat, 3 chat room.
 */
public class ImMessage implements Parcelable {

    public enum Status {
        SUCCESS, FAIL, INPROGRESS, CREATE
    }

    public int type;
    public int direction;
    public int chatType = 1;
    public Status status = Status.CREATE;
    public String msgId;
    public String from;
    public String to;
    public long time;
    public MessageBody body;
    /** Map of the message's attributes; guarded by the message itself. */
    public Map<String, Object> attributes = new HashMap<>();
    /** Sub type of a file message (its category). */
    public int subType;
    /** Upload or download progress of a file message, in percent. */
    public int ackState;
    /** Whether the message reached the server: 0 not yet, 1 sent, 2 failed. */
    public int sendState;

    public ImMessage(int type) {
        this.type = type;
        this.msgId = UUID.randomUUID().toString();
        this.time = System.currentTimeMillis();
    }

    /**
     * A received push message (type 5) from its sender, with the data payload as attributes and
     * the notification's title ("title") and text (the body).
     */
    public ImMessage(RemoteMessage remoteMessage) {
        this(5);
        this.direction = 2;
        this.from = remoteMessage.o.getString("from");
        String id = remoteMessage.o.getString("google.message_id");
        if (id != null) {
            this.msgId = id;
        }
        long sent = remoteMessage.o.getLong("google.sent_time", 0L);
        if (sent > 0) {
            this.time = sent;
        }
        attributes.putAll(remoteMessage.getData());
        RemoteMessage.Notification notification = remoteMessage.s0();
        if (notification != null) {
            attributes.put("title", notification.a);
            this.body = new TextMessageBody(notification.b);
        }
    }

    public static ImMessage create(int type) {
        ImMessage message = new ImMessage(type);
        // a notice the app writes itself is from the signed-in user too, so a friend request's
        // conversation is "<peer>_<me>", which the message list and the add_friend push open
        message.from = user.account.UserSession.getInstance().getUsername();
        return message;
    }

    public static ImMessage createSend(int type) {
        // a message this user sends is from the signed-in user (its row shows that user's avatar)
        ImMessage message = create(type);
        message.direction = 1;
        return message;
    }

    public static ImMessage createReceive(int type) {
        ImMessage message = new ImMessage(type);
        message.direction = 2;
        return message;
    }

    public void setBody(MessageBody body) {
        this.body = body;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    /** The other side of the conversation: the sender of a received message, else the receiver. */
    public String getConversationId() {
        return direction == 2 ? from : to;
    }

    /** The z_msg_type of the message: its attribute, else its command parameter, else 0. */
    public int getMsgType() {
        int type = getInt("z_msg_type", 0);
        if (type == 0 && body instanceof CmdMessageBody) {
            String param = ((CmdMessageBody) body).params.get("z_msg_type");
            if (param != null) {
                try {
                    type = Integer.parseInt(param.trim());
                } catch (NumberFormatException e) {
                    type = 0;
                }
            }
        }
        return type;
    }

    // ---- attributes ----

    public synchronized void putString(String key, String value) {
        attributes.put(key, value);
    }

    public synchronized void putInt(String key, int value) {
        attributes.put(key, value);
    }

    public synchronized void putBoolean(String key, boolean value) {
        attributes.put(key, value);
    }

    public synchronized void putJson(String key, JSONObject value) {
        attributes.put(key, value);
    }

    public void setIntAttribute(String key, int value) {
        putInt(key, value);
    }

    public void setBooleanAttribute(String key, boolean value) {
        putBoolean(key, value);
    }

    public synchronized String getString(String key, String defaultValue) {
        Object value = attributes.get(key);
        return value == null ? defaultValue : value.toString();
    }

    public synchronized int getInt(String key, int defaultValue) {
        Object value = attributes.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public int getIntAttribute(String key, int defaultValue) {
        return getInt(key, defaultValue);
    }

    public synchronized boolean getBoolean(String key, boolean defaultValue) {
        Object value = attributes.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            return Boolean.parseBoolean((String) value);
        }
        return defaultValue;
    }

    /** The attribute as a JSON object (stored as one or as its text), or null. */
    public synchronized JSONObject getJson(String key) {
        Object value = attributes.get(key);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof String) {
            try {
                return new JSONObject((String) value);
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    /** Copies every key of ext into the attributes. */
    public synchronized void putAllFromJson(JSONObject ext) {
        if (ext == null) {
            return;
        }
        Iterator<String> keys = ext.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = ext.opt(key);
            if (value != null && value != JSONObject.NULL) {
                attributes.put(key, value);
            }
        }
    }

    public void setExt(JSONObject ext) {
        putAllFromJson(ext);
    }

    @Override
    public String toString() {
        return "ImMessage{id=" + msgId + ", type=" + type + ", direction=" + direction + ", from=" + from
                + ", to=" + to + ", status=" + status + ", body=" + body + ", attributes=" + attributes + "}";
    }

    // ---- Parcelable ----

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(direction);
        dest.writeInt(chatType);
        dest.writeInt(status.ordinal());
        dest.writeString(msgId);
        dest.writeString(from);
        dest.writeString(to);
        dest.writeLong(time);
        dest.writeInt(subType);
        dest.writeInt(ackState);
        dest.writeInt(sendState);
        if (body instanceof TextMessageBody) {
            dest.writeInt(1);
            dest.writeString(((TextMessageBody) body).text);
        } else if (body instanceof CmdMessageBody) {
            dest.writeInt(3);
            dest.writeString(((CmdMessageBody) body).action);
            dest.writeString(new JSONObject(((CmdMessageBody) body).params).toString());
        } else {
            dest.writeInt(0);
        }
        JSONObject ext = new JSONObject();
        synchronized (this) {
            for (Map.Entry<String, Object> entry : attributes.entrySet()) {
                try {
                    ext.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    // a key the JSON can't take is left out
                }
            }
        }
        dest.writeString(ext.toString());
    }

    public static final Creator<ImMessage> CREATOR = new Creator<ImMessage>() {
        @Override
        public ImMessage createFromParcel(Parcel source) {
            ImMessage message = new ImMessage(source.readInt());
            message.direction = source.readInt();
            message.chatType = source.readInt();
            message.status = Status.values()[source.readInt()];
            message.msgId = source.readString();
            message.from = source.readString();
            message.to = source.readString();
            message.time = source.readLong();
            message.subType = source.readInt();
            message.ackState = source.readInt();
            message.sendState = source.readInt();
            int bodyType = source.readInt();
            try {
                if (bodyType == 1) {
                    message.body = new TextMessageBody(source.readString());
                } else if (bodyType == 3) {
                    CmdMessageBody cmd = new CmdMessageBody(source.readString());
                    JSONObject params = new JSONObject(source.readString());
                    Iterator<String> keys = params.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        cmd.params.put(key, params.optString(key));
                    }
                    message.body = cmd;
                }
                message.putAllFromJson(new JSONObject(source.readString()));
            } catch (JSONException e) {
                // a damaged parcel keeps what was read
            }
            return message;
        }

        @Override
        public ImMessage[] newArray(int size) {
            return new ImMessage[size];
        }
    };
}
