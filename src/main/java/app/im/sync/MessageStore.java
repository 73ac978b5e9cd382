/*
 * Keeps chat messages and conversations in a SQLite database through ChatDbHelper, with two
 * in-memory layers: ChatConversation objects by id and per-conversation MessageCache objects
 * searched by message id. Lookups check memory first, fall back to the conversation_list and chat
 * tables, and keep what they load. saveMessage is the entry point FetchMessagesTask uses: it drops
 * duplicates by msgId and derives the conversation id and type from the direction, type and
 * z_msg_type. It then creates the conversation row when needed and hands the message to
 * ChatConversation.saveMessage. Access goes through the lazily created singleton.
 */
package app.im.sync;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;
import android.text.TextUtils;

import app.boot.AppContext;
import app.chat.store.ChatConversation;
import app.chat.store.ChatDbHelper;
import app.event.job.AppHelper;
import app.friend.FriendManager;
import com.zenbezo.minishare.manager.im.msg.ImMessage;
import user.account.UserSession;
import app.text.StringUtils2;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageStore {

    /**
     * Keyed by conversation id; findMessage locks this map and then each cache while scanning, and
     * removeConversation drops entries.
     */
    public Map<String, ChatConversation.MessageCache> messageCaches = new Hashtable<>();
    public static MessageStore instance;
    public ChatDbHelper dbHelper;
    /**
     * Filled only by getConversation; conversations constructed directly in saveMessage are not
     * added until a later getConversation loads them from the database.
     */
    public HashMap<String, ChatConversation> conversations;

    public MessageStore() {
        UserSession privacyCache = UserSession.getInstance();
        String username = privacyCache.getUsername();
        int version = ChatDbHelper.DATABASE_VERSION;
        TextUtils.isEmpty(username);
        dbHelper = new ChatDbHelper(AppContext.app, "zaypago_msg_.db");
        conversations = new HashMap<>(4);
    }


    /**
     * Double-checked lazy creation, so the constructor and its ChatDbHelper run once per process.
     */
    public static MessageStore getInstance() {
        if (instance == null) {
            synchronized (MessageStore.class) {
                if (instance == null) {
                    instance = new MessageStore();
                }
            }
        }
        return instance;

    }

    /**
     * Deletes the conversation row (matched on username) and all its chat rows (matched on conid),
     * then both memory entries, so a later lookup finds nothing.
     */
    public void removeConversation(String conversationId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("conversation_list", "username = ?", new String[]{conversationId});
        db.delete("chat", "conid = ?", new String[]{conversationId});
        if (messageCaches.get(conversationId) != null) {
            messageCaches.remove(conversationId);
        }
        if (conversations.get(conversationId) != null) {
            conversations.remove(conversationId);
        }
    }

    /**
     * Returns null when no conversation exists, after asking FriendManager to sync friends.
     */
    public List<ImMessage> getMessages(String conversationId) {
        List<ImMessage> msgList = null;

        ChatConversation conversation = getConversation(conversationId);
        if (conversation != null) {
            msgList = conversation.loadMessages(true);
        } else {
            FriendManager.getInstance().syncFriends(true);
        }
        return msgList;
    }

    /**
     * A memory hit returns at once, but a database miss is not remembered, so each lookup of an
     * unknown id queries again; conversation_isclick counts as clicked only when it holds the text
     * "true".
     */
    public ChatConversation getConversation(String conversationId) {

        ChatConversation conversation = null;
        if (conversations.get(conversationId) != null) {
            conversation = conversations.get(conversationId);
            return conversation;
        }

        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select * from conversation_list where username=?", new String[]{conversationId});
        try {
            if (cursor.moveToFirst()) {
                String username = cursor.getString(cursor.getColumnIndex("username"));
                int conversationType = cursor.getInt(cursor.getColumnIndex("conversation_type"));
                String isclick = cursor.getString(cursor.getColumnIndex("conversation_isclick"));
                if ("true".equals(isclick)) {
                    conversation = new ChatConversation(username, conversationType, true);
                } else {
                    conversation = new ChatConversation(username, conversationType, false);
                }
            }
        } finally {
            cursor.close();
        }
        if (conversation != null) {
            conversations.put(conversationId, conversation);
        }
        return conversation;
    }

    /**
     * Reads the table directly rather than the cached ChatConversation; a missing row or an
     * SQLException gives false.
     */
    public boolean isConversationClicked(String conversationId) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select * from conversation_list WHERE username=?", new String[]{conversationId});
        try {
            if (cursor.moveToFirst()) {
                String isclick = cursor.getString(cursor.getColumnIndex("conversation_isclick"));
                if (isclick != null && isclick.equals("true")) {
                    return true;
                }
            }

        } catch (SQLException e) {
            e.getMessage();
        } finally {
            cursor.close();
        }
        return false;
    }

    /**
     * Searches every MessageCache in memory, then the chat table; a database hit is added to its
     * conversation's cache so the next lookup stays in memory.
     */
    public ImMessage findMessage(String msgId) {
        ImMessage message = null;
        synchronized (messageCaches) {
            Iterator<ChatConversation.MessageCache> iterator = messageCaches.values().iterator();
            while (iterator.hasNext()) {
                ChatConversation.MessageCache value = iterator.next();
                synchronized (value) {
                    // An empty or null id never matches a cached entry; an empty one still falls
                    // through to the database query, a null one returns null below.
                    if (msgId != null && !msgId.isEmpty()) {
                        message = value.byMsgId.get(msgId);
                    }
                }
                if (message != null) {
                    return message;
                }
            }
        }
        message = null;
        if (msgId == null) {
            return null;
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM chat WHERE MSG_ID = ?",
                new String[]{msgId});
        if (cursor != null) {
            LinkedList<ImMessage> msgList = new LinkedList<ImMessage>();
            try {
                int msgFieldIndex = cursor.getColumnIndex("msg");
                int userIdIndex = cursor.getColumnIndex("userid");
                int chattypeIndex = cursor.getColumnIndex("chattype");
                int msgidIndex = cursor.getColumnIndex("msg_id");
                int conidIndex = cursor.getColumnIndex("conid");
                int statusIndex = cursor.getColumnIndex("status");
                int directIndex = cursor.getColumnIndex("direct");
                int messagetypeIndex = cursor.getColumnIndex("messagetype");
                // Only the first row whose msg column parses as JSON is used; rows with bad JSON
                // are skipped.
                while (cursor.moveToNext()) {
                    final String msgId2 = cursor.getString(msgidIndex);
                    final String fromUserId = cursor.getString(userIdIndex);
                    final String conId2 = cursor.getString(conidIndex);
                    final String msgString = cursor.getString(msgFieldIndex);
                    final int status = cursor.getInt(statusIndex);
                    final int direct = cursor.getInt(directIndex);
                    try {
                        JSONObject msg = new JSONObject(msgString);
                        ImMessage imMessage = AppHelper.jsonToImMessage(msg, direct == 0);

                        // conid holds the peer: it becomes the recipient for direction 1 and the
                        // sender otherwise, while for chatType 2 it is the recipient and the
                        // userid column is the sender.
                        if (imMessage.direction == 1) {
                            imMessage.to = conId2;
                        } else {
                            imMessage.setFrom(conId2);
                        }
                        if (imMessage.chatType == 2) {
                            imMessage.to = conId2;
                            imMessage.setFrom(fromUserId);
                        }
                        // status is stored as the enum ordinal, the same form updateMessage
                        // writes.
                        imMessage.status = ImMessage.Status.values()[status];
                        imMessage.msgId = msgId2;
                        message = imMessage;

                        break;
                    } catch (JSONException e) {
                    }
                }
            } finally {
                cursor.close();
            }
        }

        // 找到的消息放入对应会话的缓存
        if (message == null) {
            return null;
        }
        String conversationId = null;
        // Direction 2 files the message under its sender and direction 1 under its recipient,
        // matching how saveMessage picks the conversation id for those directions.
        if (message.direction == 2) {
            //收消息目标对象
            conversationId = message.from;
        } else if (message.direction == 1) {
            conversationId = message.to;
        }
        ChatConversation conversation = getConversation(conversationId);
        if (conversation != null) {
            ChatConversation.MessageCache cache = conversation.getCache();
            cache.put(message);
        }
        return message;
    }

    /**
     * A msgId that findMessage already knows makes this a no-op. Example: an incoming command
     * message (direction 2, type 3) from "alice" with msgId "m1" and getMsgType 72 lands in a new
     * conversation "alice_m1" of type 1.
     */
    public void saveMessage(final ImMessage msgObject) {

        //先判断message是否已经存在于缓存或本地数据库中
        ImMessage message = MessageStore.getInstance()
                .findMessage(msgObject.msgId);
        if (message != null) {
            return;
        }

        long timeDiff = ImSessionState.lastTime;
        // When ImSessionState.lastTime is positive, the message time becomes lastTime plus the
        // device uptime from elapsedRealtime.
        if (timeDiff > 0L) {
            msgObject.time = (timeDiff + SystemClock.elapsedRealtime());
        }
        String conversationId = msgObject.to;
        String sender = msgObject.from;
        ChatConversation conversation = null;
        // Direction 2 swaps the roles, so the conversation is the sender and sender holds the
        // recipient; other directions keep "to" as the conversation.
        if (msgObject.direction == 2) {
            conversationId = msgObject.from;
            sender = msgObject.to;
        }

        // Without a conversation id nothing is stored.
        if (TextUtils.isEmpty(conversationId)) {
            return;
        }

        int conversationType;
        // Each command message gets its own conversation id suffixed with its msgId, and a row is
        // inserted for it every time; the mapping below picks that row's type.
        if (msgObject.type == 3) {
            conversationId = StringUtils2.builder(conversationId, "_").append(msgObject.msgId).toString();
            final int msgType = msgObject.getMsgType();
            if (msgType == 71) {
                conversationType = 0;
            } else if (msgType == 72) {
                conversationType = 1;
            } else if (msgType == 74) {
                conversationType = 3;
            } else if (msgType == 26 || msgType == 16) {
                conversationType = 5;
            } else {
                //CMD消息回来了，必须创建一条对应的chattype
                conversationType = 2;
            }
            conversation = new ChatConversation(conversationId, conversationType, false);
            dbHelper.insertConversation(conversationId, conversationType);

        } else if (msgObject.getInt("z_msg_type", 0) == 26
                || msgObject.getInt("z_msg_type", 0) == 16) {
            // z_msg_type 16 is not stored under a combined key: if no conversation exists, one of
            // type 2 is created and receives the message retagged as 18; either way the
            // "<id>_<sender>" conversation is then deleted and the method returns.
            if (msgObject.getInt("z_msg_type", 0) == 16) {
                if (getConversation(conversationId) == null) {
                    ChatConversation singleConversation = new ChatConversation(conversationId, 2, false);
                    dbHelper.insertConversation(conversationId, 2);
                    msgObject.putInt("z_msg_type", 18);
                    singleConversation.saveMessage(msgObject, singleConversation.type);
                }
                String key = StringUtils2.join(conversationId, "_", sender);
                MessageStore.getInstance()
                        .removeConversation(key);
                return;
            }
            conversationType = 5;
            // z_msg_type 26 goes to the shared "<id>_<sender>" conversation of type 5, reused when
            // it already exists.
            conversationId = StringUtils2.join(conversationId, "_", sender);
            conversation = getConversation(conversationId);
            if (conversation == null) {
                conversation = new ChatConversation(conversationId, conversationType, false);
                dbHelper.insertConversation(conversationId, conversationType);
            }
        } else {
            conversation = getConversation(conversationId);
            if (conversation == null) {
                // A new conversation for a plain message gets type 4 when the message type is 5,
                // else type 2; an existing one keeps its stored type.
                if (msgObject.type == 5) {
                    conversationType = 4;
                } else {
                    conversationType = 2;
                }
                conversation = new ChatConversation(conversationId, conversationType, false);
                dbHelper.insertConversation(conversationId, conversationType);
            }
        }
        conversation.saveMessage(msgObject, conversation.type);
    }

    /**
     * Only updates; with no conversation_list row for the id nothing is inserted, and an
     * SQLException is swallowed.
     */
    public void markConversationClicked(String conversationId) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("username", conversationId);
        values.put("conversation_isclick", "true");
        try {
            db.update("conversation_list", values, "username=?", new String[]{conversationId});
        } catch (SQLException e) {
            e.getMessage();
        }
    }

    public boolean updateMessage(ImMessage imMessage) {
        // Command messages are never updated, and the method returns false for them.
        if (imMessage.type == 3) {
            return false;
        }
        String target = imMessage.from;
        if (imMessage.direction == 1) {
            target = imMessage.to;
        }
        ChatConversation conversation = getConversation(target);
        if (conversation != null) {
            ChatConversation.MessageCache cache = conversation.getCache();
            // Only replaces the entry already cached for this message; it never adds a new entry
            // to the cache.
            if (cache.byMsgId.get(imMessage.msgId) != null) {
                cache.put(imMessage);
            }
            // Writes to the chat row with the same msg_id and returns true even when no row
            // matched, because the update count is not checked.
            SQLiteOpenHelper helper = MessageStore.getInstance().dbHelper;
            JSONObject json;
            try {
                json = AppHelper.imMessageToJson(imMessage);
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            String userId = null;
            if (imMessage.direction == 2) {
                userId = imMessage.from;
            } else if (imMessage.direction == 1) {
                userId = imMessage.to;
            }
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("msg_id", imMessage.msgId);
            values.put("msg", json.toString());
            values.put("userid", userId);
            values.put("msgtime", Long.valueOf(imMessage.time));
            values.put("status", Integer.valueOf(imMessage.status.ordinal()));
            // conid follows the layout findMessage reads: the recipient for chatType 2, otherwise
            // the peer chosen from the direction.
            values.put("conid", imMessage.chatType == 2 ? imMessage.to : userId);
            values.put("msg", json.toString());
            db.update("chat", values, "msg_id=?", new String[]{imMessage.msgId});
            return true;
        }
        // False when no conversation exists for the target, in which case nothing is written.
        return false;
    }
}
