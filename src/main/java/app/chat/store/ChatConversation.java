package app.chat.store;

import android.content.ContentValues;
import android.database.Cursor;

import app.im.sync.MessageStore;
import com.zenbezo.minishare.manager.im.msg.ImMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;

/**
 * One conversation (a peer, a group or a command thread) of the chat store: type 2 chat, 4 push,
 * 5 friend requests, 0, 1, 3 other command threads. Its messages are read from and written to
 * MessageStore's database and kept in a cache that MessageStore shares by conversation id.
 */
public class ChatConversation {
    /** Page size of a load from the database. */
    public static final int PAGE = 20;

    public final String username;
    public final int type;
    public boolean clicked;
    /** Checked in the message list's edit mode. */
    public boolean active;

    public ChatConversation(String username, int type, boolean clicked) {
        this.username = username;
        this.type = type;
        this.clicked = clicked;
    }

    /**
     * The conversation's messages in memory, by time and by id. A message whose time another
     * message already holds takes the next free millisecond, so each keeps its own entry.
     */
    public static class MessageCache {
        public final TreeMap<Long, ImMessage> byTime = new TreeMap<>();
        public final Map<String, ImMessage> byMsgId = new HashMap<>();
        public final Map<String, Long> timeById = new HashMap<>();

        public synchronized void put(ImMessage message) {
            Long old = timeById.get(message.msgId);
            if (old != null) {
                byTime.remove(old);
            }
            long time = message.time;
            while (byTime.containsKey(time)) {
                time++;
            }
            byTime.put(time, message);
            byMsgId.put(message.msgId, message);
            timeById.put(message.msgId, time);
        }

        public synchronized void putAll(List<ImMessage> messages) {
            for (ImMessage message : messages) {
                put(message);
            }
        }

        public synchronized void remove(String msgId) {
            Long time = timeById.remove(msgId);
            if (time != null) {
                byTime.remove(time);
            }
            byMsgId.remove(msgId);
        }
    }

    public MessageCache getCache() {
        Map<String, MessageCache> caches = MessageStore.getInstance().messageCaches;
        synchronized (caches) {
            MessageCache cache = caches.get(username);
            if (cache == null) {
                cache = new MessageCache();
                caches.put(username, cache);
            }
            return cache;
        }
    }

    /**
     * The messages, oldest first; reload adds the latest page's messages that are not in memory yet,
     * else the database is read only when nothing is cached.
     */
    public List<ImMessage> loadMessages(boolean reload) {
        MessageCache cache = getCache();
        synchronized (cache) {
            if (reload || cache.byTime.isEmpty()) {
                // a message already in memory stays the one object that senders and callbacks update
                for (ImMessage message : MessageStore.getInstance().dbHelper.queryMessages(Long.MAX_VALUE, username, PAGE, true)) {
                    if (!cache.byMsgId.containsKey(message.msgId)) {
                        cache.put(message);
                    }
                }
            }
            return new ArrayList<>(cache.byTime.values());
        }
    }

    /** The newest message, from the cache unless it is empty or fromDb asks for the database. */
    public ImMessage getLastMessage(boolean fromDb) {
        MessageCache cache = getCache();
        synchronized (cache) {
            if (!fromDb && !cache.byTime.isEmpty()) {
                return cache.byTime.lastEntry().getValue();
            }
        }
        List<ImMessage> last = MessageStore.getInstance().dbHelper.queryMessages(Long.MAX_VALUE, username, 1, true);
        return last.isEmpty() ? null : last.get(0);
    }

    /** Stores the message in this conversation and caches it. */
    public void saveMessage(ImMessage message, int conversationType) {
        try {
            MessageStore.getInstance().dbHelper.insertMessage(username, message);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        getCache().put(message);
    }

    public void removeMessage(String msgId) {
        MessageStore.getInstance().dbHelper.getWritableDatabase().delete("chat", "msg_id = ?", new String[]{msgId});
        getCache().remove(msgId);
    }

    /** How many received messages of the conversation are not read yet. */
    public int queryUnreadCount() {
        Cursor cursor = MessageStore.getInstance().dbHelper.getReadableDatabase()
                .rawQuery("SELECT COUNT(*) FROM chat WHERE conid = ? AND isread = 0", new String[]{username});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public void clearUnread() {
        ContentValues values = new ContentValues();
        values.put("isread", 1);
        MessageStore.getInstance().dbHelper.getWritableDatabase().update("chat", values, "conid = ?", new String[]{username});
    }
}
