package com.zenbezo.minishare.ui.activity.message;

import static app.core.CoreTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.im.msg.ImMessage;
import com.zenbezo.minishare.manager.im.msg.TextMessageBody;
import com.zenbezo.minishare.manager.profile.ProfileManager;
import com.zenbezo.minishare.ui.activity.chat.ChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


import app.event.job.AppHelper;
import app.im.sync.MessageStore;
import app.net.ServerConfig;
import app.scan.IntentManager;
import app.start.HostResources;
import cloud.CloudServer;

/** The message list: the chats kept on the phone, newest text and unread count, a tap opens the chat. */
@RunWith(RobolectricTestRunner.class)
public class MessageListTest {
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        // the rows ask for the senders' profiles
        server = new CloudServer();
        server.json("/v3/users/profile", "{\"nick\":\"Alice\",\"pver\":2}");
        ServerConfig.backend = server.baseUrl();
        ProfileManager.profileCache.clear();
        HostResources.fix(RuntimeEnvironment.getApplication());
        MessageStore.instance = null;
        IntentManager.getInstance().launchedIds.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void receive(String from, String text) {
        ImMessage message = new ImMessage(1);
        // both texts arrive in the same millisecond
        message.time = 1700000000000L;
        message.direction = 2;
        message.from = from;
        message.to = "me";
        message.body = new TextMessageBody(text);
        MessageStore.getInstance().saveMessage(message);
    }

    @Test
    public void aReceivedChatIsListedAndATapOpensItAndClearsItsUnread() throws Exception {
        receive("alice", "first");
        receive("alice", "see you at noon");
        MessageListActivity activity = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.message_list);
        await("conversations", () -> list.getAdapter().getItemCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("see you at noon", ((TextView) row.findViewById(R.id.content_txt)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.tv_chat_unread)).getText().toString());
        TextView name = row.findViewById(R.id.name_txt);
        await("sender's name", () -> "Alice".contentEquals(name.getText()));
        assertEquals(View.VISIBLE, row.findViewById(R.id.fl_chat_unread).getVisibility());

        row.performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("alice", chat.getStringExtra("arg_user_id"));
        assertTrue(chat.getBooleanExtra("arg_is_chat", false));
        assertEquals(0, MessageStore.getInstance().getConversation("alice").queryUnreadCount());
        assertEquals(View.GONE, row.findViewById(R.id.fl_chat_unread).getVisibility());
        // the chat shows both texts
        ChatActivity opened = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, opened.chatFragment.adapter.getItemCount());
    }

    @Test
    public void withNoChatsTheEmptyPageShows() throws Exception {
        ActivityController<MessageListActivity> controller = Robolectric.buildActivity(MessageListActivity.class).setup();
        MessageListActivity activity = controller.get();
        TextView empty = activity.findViewById(R.id.empty_txt);
        await("empty page", () -> activity.getString(R.string.no_new_msg).contentEquals(empty.getText()));
        assertEquals(View.GONE, activity.findViewById(R.id.message_list).getVisibility());

        // a chat that arrives later is listed on the next resume, and the empty page goes
        receive("alice", "hi");
        controller.pause().resume();
        RecyclerView list = activity.findViewById(R.id.message_list);
        await("conversations", () -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_page).getVisibility());
    }

    /** The unread count kept for a kind of notice is the stored count, not the number of rows. */
    @Test
    public void unreadCountIsTheStoredCount() {
        ContentValues row = new ContentValues();
        row.put("type", 3);
        row.put("count", 5);
        MessageStore.getInstance().dbHelper.getWritableDatabase().insert("unreadcount", null, row);
        assertEquals(5, AppHelper.getUnreadCount(3));
    }
}
