package com.zenbezo.minishare.ui.activity.contact;

import static app.core.CoreTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cloud.CloudServer;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.profile.ProfileManager;
import com.zenbezo.minishare.ui.activity.chat.ChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import app.friend.Friend;
import app.friend.FriendManager;
import com.zenbezo.minishare.ui.dialog.base.BaseDialog;
import com.zenbezo.minishare.ui.dialog.list.ListDialog;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import app.net.ServerConfig;
import app.scan.IntentManager;

/** The contacts: friends loaded from the server, their names from their profiles, a tap opens the chat. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = new CloudServer();
        ServerConfig.backend = server.baseUrl();
        FriendManager.instance = null;
        ProfileManager.profileCache.clear();
        IntentManager.getInstance().launchedIds.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ContactsActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactsActivity.class)
                .putExtra("arg_user_id", "me-1");
        return Robolectric.buildActivity(ContactsActivity.class, intent).setup().get();
    }

    @Test
    public void theServersFriendsAreListedAndATapOpensTheChat() throws Exception {
        server.json("/v3/users/friends", "{\"fuids\":[{\"u\":\"u-1\",\"n\":\"alice\",\"pver\":1}]}");
        server.json("/v3/users/profile", "{\"nick\":\"Alice\",\"pver\":2}");
        ContactsActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.contact_list);
        await("friend list", () -> list.getAdapter().getItemCount() == 1);
        assertTrue(server.requestsTo("/v3/users/friends").get(0).query.contains("uid=me-1"));
        // the friend is kept, so the next load needs no request
        assertEquals(1, FriendManager.getInstance().getFriends().size());
        View row = list.getLayoutManager().findViewByPosition(0);
        TextView name = row.findViewById(R.id.nickname_txt);
        await("profile name", () -> "Alice".contentEquals(name.getText()));
        assertEquals("Chat", ((TextView) row.findViewById(R.id.right_interface_btn)).getText().toString());

        row.performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u-1", chat.getStringExtra("arg_user_id"));
        assertTrue(chat.getBooleanExtra("arg_is_chat", false));

        // the row, bound again to a friend whose profile is not in hand, shows that friend and not alice
        ProfileManager.profileCache.clear();
        Friend carol = new Friend();
        carol.userId = "u-3";
        carol.nickName = "carol";
        ContactsAdapter adapter = (ContactsAdapter) list.getAdapter();
        adapter.contacts.add(carol);
        adapter.onBindViewHolder(list.getChildViewHolder(row), 1);
        assertEquals("carol", name.getText().toString());
        assertEquals(R.drawable.default_avatar, shadowOf(((ImageView) row.findViewById(R.id.avatar_img)).getDrawable()).getCreatedFromResId());
    }

    /** A long press on a friend offers Delete; once confirmed the server is told and the friend leaves the list and the local table. */
    @Test
    public void aFriendIsDeletedFromALongPress() throws Exception {
        server.json("/v3/users/friends", "{\"fuids\":[{\"u\":\"u-2\",\"n\":\"bob\",\"pver\":1}]}");
        ContactsActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.contact_list);
        await("friend list", () -> list.getAdapter().getItemCount() == 1);
        list.getLayoutManager().findViewByPosition(0).performLongClick();
        ListDialog menu = (ListDialog) ShadowDialog.getLatestDialog();
        menu.listView.performItemClick(null, 0, 0);
        ((BaseDialog) ShadowDialog.getLatestDialog()).rightButton.performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        await("friend removed", () -> !FriendManager.getInstance().isFriend("u-2")
                && FriendManager.getInstance().getFriend("u-2") == null);
        CloudServer.Request put = server.requestsTo("/v3/users/friends").get(1);
        assertEquals("PUT", put.method);
        assertEquals("u-2", new JSONObject(put.body).getString("-"));
    }

    @Test
    public void withNoFriendsTheEmptyPageSaysSo() throws Exception {
        server.json("/v3/users/friends", "{\"fuids\":[]}");
        ContactsActivity activity = open();
        TextView empty = activity.findViewById(R.id.empty_txt);
        await("empty page", () -> activity.getString(R.string.has_no_friend).contentEquals(empty.getText()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_page).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.contact_list).getVisibility());
    }
}
