/*
 * Runs after a friend request has been accepted on the server. It records the friend locally and
 * sends the requester an "accept_add_friend" command over IM. If no conversation with that user
 * exists, it creates one and saves the given message into it, then removes the conversation for
 * sessionId. After that it refreshes the timeline, raises state events, finishes the current
 * activity and launches ChatActivity for the new friend. onError only reads the exception message.
 */
package app.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.event.job.AppHelper;
import app.boot.AppContext;
import c.f.b.c.event.EventDispatcher;
import app.im.sync.ImManager;
import app.im.sync.MessageStore;
import app.chat.store.ChatConversation;
import app.scan.IntentManager;
import app.core.main.module.net.callback.ResponseCallback2;
import com.zenbezo.minishare.manager.im.msg.ImMessage;
import com.zenbezo.minishare.ui.activity.chat.ChatActivity;
import app.net.HttpError;

public class AcceptFriendCallback extends ResponseCallback2 {

    public final Context context;
    /**
     * The request message that is saved, retyped, into the new conversation.
     */
    public final ImMessage message;
    /**
     * The conversation that is removed once the request is accepted.
     */
    public final String sessionId;
    public final FriendManager manager;
    public final String userId;

    public AcceptFriendCallback(FriendManager manager, String userId, Context context, ImMessage message, String sessionId) {
        this.manager = manager;
        this.userId = userId;
        this.context = context;
        this.message = message;
        this.sessionId = sessionId;
    }

    @Override
    public void onError(HttpError request, Exception e, int id) {
        e.getMessage();
    }

    @Override
    public void onResponse(Object json, int id) {
        String response = (String) json;
        Friend friend = new Friend();
        friend.userId = userId;
        // addFriend does nothing if userId is already in the friend list.
        manager.addFriend(friend);
        // Built with code 16 and the action "accept_add_friend", then sent to the user who made
        // the request.
        ImMessage imMessage = AppHelper.buildCmdMessage(16, "accept_add_friend");
        ImManager.getInstance().sendMessageToUser("/Inbox/agreeFriend", imMessage, userId, null);
        Intent intent = new Intent(context, ChatActivity.class);
        // A conversation is created and the message saved only when none exists yet for this user.
        // Otherwise the existing conversation is left as it is.
        if (MessageStore.getInstance().getConversation(userId) == null) {
            ChatConversation peerConversation = new ChatConversation(userId, 2, false);
            // Uses type 2 both in the database row and in the in-memory conversation above, so the
            // two agree.
            MessageStore.getInstance().dbHelper.insertConversation(userId, 2);
            // The message is retyped with z_msg_type 18 before it is saved.
            message.putInt("z_msg_type", 18);
            peerConversation.saveMessage(message, peerConversation.type);
        }
        MessageStore.getInstance().removeConversation(sessionId);
        ResponseCallback2 callback = new FriendCallback(this);
        // FriendCallback ignores the response, so the refresh result is not used.
        AppHelper.refreshTimeline(userId,callback);
        // State 0 is the same signal that DismissLoadingTask and syncFriends send.
        EventDispatcher.getInstance().notifyStateChanged(0);
        // This happens before launching, and the same AppContext.currentActivity reference is then
        // passed to IntentManager.launch along with 18 and 500L.
        AppContext.currentActivity.finish();
        Bundle bundle = new Bundle();
        // These extras pass ChatActivity the user to open and mark the launch as a chat.
        bundle.putString("arg_user_id", userId);
        bundle.putBoolean("arg_is_chat", true);
        intent.putExtras(bundle);
        IntentManager.getInstance().launch(AppContext.currentActivity, intent, 18, 500L);
        EventDispatcher.getInstance().notifyStateChanged(4);
    }
}
