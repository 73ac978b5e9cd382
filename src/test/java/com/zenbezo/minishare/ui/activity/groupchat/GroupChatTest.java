package com.zenbezo.minishare.ui.activity.groupchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.zapyago.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaStore;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.List;

import app.chat.state.ChatMessage;
import app.media.FakeMediaStore;
import app.connection.ClientDispatcher;
import app.connection.DmConnectionManager;
import app.transfer.ControlCommand;
import app.transfer.SdkCore;
import app.transfer.model.TransferManager;
import com.brivanix.sdk.api.DmWlanUser;
import com.zenbezo.minishare.manager.file.media.image.DmImage;
import com.zenbezo.minishare.ui.activity.home.HomeActivity;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import app.chat.state.ChatStore;
import image.loader.WeakBitmapDrawable;
import user.account.UserSession;

/** Group chat in a link: sending, a member's message, emoji input and the back order. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {
    private ActivityController<GroupChatActivity> controller;
    private GroupChatActivity activity;
    private GroupChatFragment fragment;

    @Before
    public void setUp() {
        ChatStore.clear();
        controller = Robolectric.buildActivity(GroupChatActivity.class).setup();
        activity = controller.get();
        idle();
        fragment = (GroupChatFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        ChatStore.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int position) {
        idle();
        RecyclerView list = activity.findViewById(R.id.chat_list);
        assertEquals(position + 1, list.getAdapter().getItemCount());
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void sentTextIsStoredAndShownAsOwnRow() {
        EditText editor = activity.findViewById(R.id.editor);
        editor.setText("hello group");
        // the button swap is posted 100 ms later and animated
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // typing swaps the add-more button for the send button
        assertEquals(View.VISIBLE, activity.findViewById(R.id.send).getVisibility());
        activity.findViewById(R.id.send).performClick();

        List<ChatMessage> messages = ChatStore.INSTANCE.getMessages().getValue();
        ChatMessage sent = messages.get(messages.size() - 1);
        assertEquals("hello group", sent.content);
        assertEquals(UserSession.getInstance().getProfile().displayName, sent.nick);
        assertEquals("", editor.getText().toString());
        // row 0 is the tip the store starts with, row 1 the message, laid out as sent
        View row = row(1);
        assertEquals(101, fragment.adapter.getItemViewType(1));
        assertEquals("hello group", ((TextView) row.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void aMembersMessageShowsAsReceivedRowWithNick() {
        ChatStore.addMessage(new ChatMessage(1, 0, "hi all [smile]", "Bob", "dev-b", 0, "", ""));
        View row = row(1);
        assertEquals(102, fragment.adapter.getItemViewType(1));
        assertEquals("Bob", ((TextView) row.findViewById(R.id.nickname)).getText().toString());
        CharSequence content = ((TextView) row.findViewById(R.id.content)).getText();
        assertEquals("hi all [smile]", content.toString());
        // the emoji code is drawn as an image
        assertEquals(1, ((android.text.Spanned) content).getSpans(0, content.length(), ImageSpan.class).length);
        // a message from the group marks the chat as having news
        assertTrue(ChatStore.INSTANCE.getShowEmpty().getValue());
    }

    @Test
    public void anEmojiTapAddsItsCodeAndBackspaceRemovesTheWholeCode() {
        activity.findViewById(R.id.add_emotion).performClick();
        assertTrue(fragment.emotionPanelShown);
        assertEquals(2, fragment.emotionPager.getAdapter().getCount());
        GridView firstPage = ((ExpressionPagerAdapter) fragment.emotionPager.getAdapter()).getViews().get(0)
                .findViewById(R.id.gridview);
        // 14 emoji and the backspace cell
        assertEquals(15, firstPage.getAdapter().getCount());
        EditText editor = activity.findViewById(R.id.editor);
        editor.setText("ok");
        editor.setSelection(2);
        firstPage.performItemClick(null, 0, 0);
        assertEquals("ok[smile]", editor.getText().toString());

        editor.setSelection(editor.length());
        firstPage.performItemClick(null, 14, 14);
        assertEquals("ok", editor.getText().toString());
        // without a code before the cursor, one character goes
        editor.setSelection(editor.length());
        firstPage.performItemClick(null, 14, 14);
        assertEquals("o", editor.getText().toString());
    }

    @Test
    public void backClosesTheOpenPanelsBeforeLeaving() {
        activity.findViewById(R.id.add_more).performClick();
        assertTrue(fragment.mediaPanelShown);
        assertEquals("Photos", ((TextView) activity.findViewById(R.id.tv0)).getText().toString());
        activity.onBackPressed();
        assertFalse(fragment.mediaPanelShown);
        assertEquals(View.GONE, fragment.mediaPanel.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    static void waitFor(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
            idle();
        }
    }

    interface GroupJob {
        void run() throws Exception;
    }

    /**
     * Two engines in one process: this device hosts the group and runs its file server, a member
     * joins it on loopback and its home screen receiver (its connection listener) puts what the
     * group sends into ChatStore.
     */
    static void withAMember(GroupJob job) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SdkCore.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        try (ServerSocket probe = new ServerSocket(0)) {
            SdkCore.port = probe.getLocalPort();
        }
        SdkCore.readyCallback = null;
        SdkCore.instance = new SdkCore();
        TransferManager.init(context);
        ClientDispatcher.tracker = TransferManager.stateListener;
        TransferManager.instance = null;
        TransferManager files = TransferManager.getInstance();
        waitFor("file server", () -> files.service.server != null && files.service.server.serverSocket != null
                && files.service.server.serverSocket.isBound());
        DmConnectionManager host = SdkCore.instance.engine;
        DmConnectionManager member = new DmConnectionManager();
        ControlCommand start = new ControlCommand(2);
        start.payload = new DmWlanUser(new JSONObject().put("IP", "127.0.0.1"));
        host.requestShutdown(false);
        host.postMessage(2002, start);
        waitFor("host server", () -> host.server != null && host.server.port > 0);
        ControlCommand join = new ControlCommand(2);
        join.payload = new DmWlanUser(new JSONObject().put("IP", "127.0.0.1").put("PORT", host.server.port).put("SSID", "group"));
        member.requestShutdown(false);
        member.postMessage(2002, join);
        waitFor("member joined", () -> host.clients.size() == 1);
        try {
            HomeActivity memberHome = new HomeActivity();
            memberHome.handler = new HomeActivity.MainHandler(memberHome);
            member.listeners.listeners.add(memberHome.connectionListener);
            job.run();
        } finally {
            files.releaseRef(0xff);
            TransferManager.instance = null;
            member.stopGroup(0, 0);
            host.stopGroup(0, 0);
            waitFor("engines idle", () -> host.stateMachine.isIdle() && member.stateMachine.isIdle());
            SdkCore.instance = null;
        }
    }

    /**
     * The host sends a picked picture to the group; the member shows it as a received picture row,
     * with the thumbnail that the host's file server gives.
     */
    @Test
    public void aPickedPictureReachesTheOtherMember() throws Exception {
        // the media store's thumbnail of a picture
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        withAMember(() -> {
            File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.jpg");
            Files.write(picture.toPath(), new byte[2048]);
            new GroupChatViewModel().notifyAllImageMsg(Collections.singletonList(new DmImage(picture.getAbsolutePath(), 1)));
            waitFor("received picture", () -> ChatStore.INSTANCE.getMessages().getValue().size() == 3);
            ChatMessage received = ChatStore.INSTANCE.getMessages().getValue().get(2);
            assertEquals(2, received.type);
            assertEquals(0, received.subtype);
            assertEquals("beach.jpg", received.getTitle());
            assertEquals(202, fragment.adapter.getItemViewType(2));
            // its thumbnail comes from the sender's file server
            ImageView thumb = row(2).findViewById(R.id.image_thumb);
            waitFor("thumbnail", () -> !(thumb.getDrawable() instanceof WeakBitmapDrawable));
            // a tap on it opens the picture from the sender's file server
            thumb.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            Intent preview = shadowOf(activity).getNextStartedActivity();
            assertEquals(SingleImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
            String url = preview.getStringExtra("preview_value");
            assertTrue(url, url.startsWith("http://") && url.contains("/media/db/file/image/") && url.endsWith("/beach.jpg"));
        });
    }

    /** A song picked on the group chat's music page reaches the member as a received audio row. */
    @Test
    public void aPickedSongReachesTheOtherMember() throws Exception {
        File song = new File(Environment.getExternalStorageDirectory(), "trip.mp3");
        Files.write(song.toPath(), new byte[4096]);
        ContentValues row = new ContentValues();
        row.put("_data", song.getPath());
        row.put("title", "Road Trip");
        FakeMediaStore.install().add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        withAMember(() -> {
            activity.findViewById(R.id.add_more).performClick();
            activity.findViewById(R.id.audio).performClick();
            idle();
            View page = fragment.audioFragment.getView();
            ListView songs = page.findViewById(R.id.listview);
            waitFor("song list", () -> songs.getAdapter() != null && songs.getAdapter().getCount() == 1);
            // the row's check box picks the song (a tap on the row plays it)
            songs.getAdapter().getView(0, null, songs).findViewById(R.id.layout_select).performClick();
            page.findViewById(R.id.bottom_action_middle).performClick();
            waitFor("received song", () -> ChatStore.INSTANCE.getMessages().getValue().size() == 3);
            ChatMessage received = ChatStore.INSTANCE.getMessages().getValue().get(2);
            assertEquals(4, received.type);
            assertEquals(402, fragment.adapter.getItemViewType(2));
            ChatEntityAdapter.AudioHolder audio = (ChatEntityAdapter.AudioHolder) ((RecyclerView) activity
                    .findViewById(R.id.chat_list)).getChildViewHolder(row(2));
            assertEquals("trip.mp3", audio.nameText.getText().toString());
            assertEquals("4 KB", audio.sizeText.getText().toString());
            // the picker closes back to the chat
            assertFalse(fragment.audioShown);
        });
    }

    @Test
    public void rowsFollowTheMessageTypeAndDirection() {
        ChatEntityAdapter adapter = fragment.adapter;
        adapter.items.clear();
        int[][] cases = {{0, 0, 0}, {1, 1, 101}, {1, 2, 102}, {2, 1, 201}, {2, 0, 202}, {3, 1, 301}, {3, 2, 302},
                {4, 1, 401}, {4, 2, 402}, {7, 1, 7}};
        for (int[] c : cases) {
            adapter.items.add(new ChatMessage(c[0], c[1], "{\"title\":\"a.mp3\",\"size\":2048}", "n", "d", 0, "", ""));
        }
        for (int i = 0; i < cases.length; i++) {
            assertEquals(cases[i][2], adapter.getItemViewType(i));
        }
        // an unknown type still gets a text row; an audio row shows its title and size
        RecyclerView list = activity.findViewById(R.id.chat_list);
        assertTrue(adapter.onCreateViewHolder(list, 7) instanceof ChatEntityAdapter.TextHolder);
        ChatEntityAdapter.AudioHolder audio = (ChatEntityAdapter.AudioHolder) adapter.onCreateViewHolder(list, 402);
        adapter.onBindViewHolder(audio, 8);
        assertEquals("a.mp3", audio.nameText.getText().toString());
        assertEquals("2 KB", audio.sizeText.getText().toString());
    }
}
