/*
 * Fans lists of IM messages out to registered ImMessageListener objects; the constructor registers
 * a MessageRouter first. MessageRouter saves ordinary messages through MessageStore. It routes
 * control messages by type number to private handlers, which save reply messages, update
 * FriendManager's friend set and table, notify EventDispatcher, or post a dismiss task to the main
 * thread. add, remove and both dispatch methods lock the instance, so other threads that change
 * the list wait until a dispatch finishes.
 */
package app.im.sync;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import app.boot.AppContext;
import c.f.b.c.event.EventDispatcher;
import app.friend.DismissLoadingTask;
import app.friend.FriendManager;

import com.zenbezo.minishare.manager.im.msg.ImMessage;
import com.zenbezo.minishare.manager.im.msg.TextMessageBody;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class ImMessageDispatcher {

    public static ImMessageDispatcher instance;
    /**
     * Iterated in registration order; addListener keeps duplicates out by equals.
     */
    public List<ImMessageListener> listeners = new ArrayList<>();

    /**
     * Synchronized on the class, so concurrent first calls still create only one dispatcher.
     */
    public static synchronized ImMessageDispatcher getInstance(Context context) {
        if (instance == null) {
            instance = new ImMessageDispatcher();
        }
        return instance;
    }

    public ImMessageDispatcher() {
        addListener(new MessageRouter());
    }

    public class MessageRouter implements ImMessageListener {

        @Override
        public void onMessagesReceived(List<ImMessage> messages) {
            for (ImMessage message : messages) {
                if (message.type == 5) {
                    MessageStore.getInstance().saveMessage(message);
                    continue;
                }

                message.time = System.currentTimeMillis();
                MessageStore.getInstance().saveMessage(message);
            }
        }

        @Override
        public void onMessagesSent(List<ImMessage> messages) {
            for (ImMessage message : messages) {
                String msgId = message.msgId;
                switch (message.getMsgType()) {
                    case 16:
                        ImMessageDispatcher.this.onFriendAccepted(message);
                        break;
                    case 26:
                        ImMessageDispatcher.this.onFriendRequest(message);
                        break;
                    case 71: {
                        ImMessageDispatcher.this.onMessageAdd(message);
                        MessageStore.getInstance().saveMessage(message);
                    }
                    break;
                    case 72:
                    case 74: {
                        ImMessageDispatcher.this.onMessageAddResult(message);
                        MessageStore.getInstance().saveMessage(message);
                    }
                    break;
                    case 73: {
                        ImMessageDispatcher.this.onMessageRemove(message);
                    }
                    break;
                    case 75:
                    case 76:
                        ImMessageDispatcher.this.onMessageRemoveResult(message);
                        break;
                }
            }
        }

    }

    /**
     * Saves a "received+" reply to the sender with a fresh random id and z_msg_type 16. It then
     * adds the conversation id to the friend set and the friend table if the id is new. It signals
     * state 0 to event listeners whether or not the friend was new.
     */
    private void onFriendAccepted(ImMessage message) {
        message.toString();
        TextMessageBody body = new TextMessageBody("received+");
        ImMessage reply = ImMessage.create(1);
        reply.addBody(body);
        reply.setTo(message.from);
        reply.chatType = message.chatType;
        reply.setIntAttribute("z_msg_type", 16);
        reply.setBooleanAttribute("received_accept_friend_friend", true);
        reply.msgId = UUID.randomUUID().toString();
        MessageStore.getInstance().saveMessage(reply);
        FriendManager fm = FriendManager.getInstance();
        String friendId = message.getConversationId();
        // The in-memory set is updated before the database write, so the id stays in friendIds
        // even if the insert throws, since that exception is swallowed.
        if (!fm.friendIds.contains(friendId)) {
            fm.friendIds.add(friendId);
            SQLiteOpenHelper dbHelper = fm.dbHelper;
            Objects.requireNonNull(dbHelper);
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("userid", friendId);
                values.put("nickname", (String) null);
                values.put("remakename", (String) null);
                values.put("profile", "{}");
                // Conflict algorithm 5 is SQLiteDatabase.CONFLICT_REPLACE, so a row that conflicts
                // on a unique key is replaced; nickname and remakename are stored as null and
                // profile as an empty JSON object.
                db.insertWithOnConflict("friend", null, values, 5);
            } catch (Exception e) {
                String error = "保存" + e;
            }
        }
        EventDispatcher.getInstance().notifyStateChanged(0);
    }

    /**
     * Saves an "add+" reply to the sender, tagged with received_add_friend_msg and z_msg_type 26.
     */
    private void onFriendRequest(ImMessage message) {
        message.toString();
        TextMessageBody body = new TextMessageBody("add+");
        ImMessage reply = ImMessage.create(1);
        reply.addBody(body);
        reply.setTo(message.from);
        reply.chatType = message.chatType;
        reply.setBooleanAttribute("received_add_friend_msg", true);
        reply.setIntAttribute("z_msg_type", 26);
        reply.getIntAttribute("z_msg_type", 0);
        // The attribute was set to 26 just above, so the reply takes the incoming message's msgId.
        if (reply.getIntAttribute("z_msg_type", 0) == 26) {
            reply.msgId = message.msgId;
        } else {
            reply.msgId = UUID.randomUUID().toString();
        }
        MessageStore.getInstance().saveMessage(reply);
    }

    private void onMessageAdd(ImMessage message) {
        message.toString();
    }

    private void onMessageAddResult(ImMessage message) {
        message.toString();
    }

    /**
     * Removes the conversation's friend locally only; the message itself is not saved to
     * MessageStore.
     */
    private void onMessageRemove(ImMessage message) {
        FriendManager fm = FriendManager.getInstance();
        String friendId = message.getConversationId();
        // When the last friend is removed, the dismiss task is posted to the UI thread, through
        // the current activity when there is one.
        fm.removeFriendLocal(friendId);
        boolean hasFriends = fm.hasFriends();
        if (!hasFriends) {
            Activity activity = AppContext.currentActivity;
            if (activity != null) {
                activity.runOnUiThread(new DismissLoadingTask(fm));
            } else {
                new Handler(Looper.getMainLooper()).post(new DismissLoadingTask(fm));
            }
        }
    }

    private void onMessageRemoveResult(ImMessage message) {
    }

    /**
     * Calls each listener's onMessagesSent, so these lists go through MessageRouter's type
     * routing.
     */
    public synchronized void dispatchReceived(List<ImMessage> messages) {
        for (ImMessageListener listener : listeners) {
            listener.onMessagesSent(messages);
        }
    }

    /**
     * Calls each listener's onMessagesReceived, so MessageRouter stores these lists and resets
     * their time unless the type is 5.
     */
    public synchronized void dispatchSent(List<ImMessage> messages) {
        for (ImMessageListener listener : listeners) {
            listener.onMessagesReceived(messages);
        }
    }

    /**
     * contains uses equals, so registering the same listener twice keeps only one entry.
     */
    public synchronized void addListener(ImMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);

        }
    }

    public synchronized void removeListener(ImMessageListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);

        }
    }

}
