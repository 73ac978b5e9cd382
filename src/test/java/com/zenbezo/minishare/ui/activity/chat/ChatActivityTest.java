package com.zenbezo.minishare.ui.activity.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.im.msg.CmdMessageBody;
import com.zenbezo.minishare.manager.im.msg.ImMessage;
import com.zenbezo.minishare.manager.im.msg.TextMessageBody;

import app.boot.AppContext;
import app.chat.send.ChatSendManager;
import app.friend.FriendManager;
import app.im.sync.ImMessageDispatcher;
import app.im.sync.MessageStore;
import app.media.thumb.Metrics;
import app.net.ServerConfig;
import app.start.HostResources;
import app.storage.StorageManager2;
import app.transfer.model.TransferManager;
import user.account.UserAccount;
import user.account.UserSession;
import backend.upload.UploadStoreServer;
import chat.media.ChatMessageSender;
import chat.media.ClearChatClickListener;
import cloud.CloudServer;
import com.qiniu.android.storage.Configuration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** The chat with a friend, opened as the message list and contacts open it. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        HostResources.fix(RuntimeEnvironment.getApplication());
        MessageStore.instance = null;
        AppContext.appName = null;
        cloud = new CloudServer();
        cloud.handle("/zgchat/file/limit", r -> new JSONObject().put("result", "50").toString());
        ServerConfig.backend = cloud.baseUrl();
        ServerConfig.im = cloud.baseUrl();
        ServerConfig.imSync = cloud.baseUrl();
        ServerConfig.mqtt = "tcp://127.0.0.1:1";
    }

    @After
    public void tearDown() {
        cloud.stop();
        ChatSendManager.instance = null;
        ChatMessageSender.instance = null;
        FriendManager.instance = null;
        UserSession.instance = null;
        if (TransferManager.instance != null) {
            TransferManager.instance.releaseRef(0xff);
            TransferManager.instance = null;
        }
    }

    static void await(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void onWifi() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    static String picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getAbsolutePath();
    }

    /** A picture taken with the camera and one picked from the gallery go up to the cloud store, and each message then carries its URL. */
    @Test
    public void takenAndPickedPicturesAreUploadedAndTheirMessagesCarryTheUrl() throws Exception {
        UploadStoreServer store = new UploadStoreServer();
        store.start();
        store.tokens.add("tok");
        cloud.handle("/v3/upload/check", r -> new JSONObject().put("token", "tok").put("p", 1).put("fid", 1).toString());
        Configuration.defaultUploadHost = store.baseUrl();
        // as the app's start does
        TransferManager.init(RuntimeEnvironment.getApplication());
        try {
            ChatFragment fragment = open("peer6");
            fragment.onActivityResult(100, 101, new Intent().putExtra("path", picture("taken.png")));
            fragment.onActivityResult(19, Activity.RESULT_OK,
                    new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(picture("picked.png")))));
            await("two uploads", () -> {
                List<ImMessage> stored = MessageStore.getInstance().getMessages("peer6");
                return stored != null && stored.size() == 2 && stored.get(0).getString("z_msg_url", null) != null
                        && stored.get(1).getString("z_msg_url", null) != null;
            });
            List<ImMessage> stored = MessageStore.getInstance().getMessages("peer6");
            assertEquals(1, stored.get(0).getInt("z_msg_type", 0));
            assertTrue(stored.get(0).getString("z_msg_url", null).startsWith(store.baseUrl() + "/file/"));
            // the store keeps the file a while from its upload; the receiver shows that date
            assertTrue(Long.parseLong(stored.get(0).getString("z_msg_exp", "0")) > System.currentTimeMillis());
            assertEquals(2, fragment.adapter.getItemCount());
        } finally {
            store.stop();
        }
    }

    /** A picture whose upload the store refused is marked failed; a tap on its row sends it again once the store takes it. */
    @Test
    public void aFailedPictureIsSentAgainFromItsRow() throws Exception {
        UploadStoreServer store = new UploadStoreServer();
        store.start();
        // the store knows no token yet, so the first upload is refused
        cloud.handle("/v3/upload/check", r -> new JSONObject().put("token", "tok").put("p", 1).put("fid", 1).toString());
        Configuration.defaultUploadHost = store.baseUrl();
        TransferManager.init(RuntimeEnvironment.getApplication());
        try {
            ChatFragment fragment = open("peer7");
            fragment.onActivityResult(100, 101, new Intent().putExtra("path", picture("again.png")));
            await("failed upload", () -> {
                List<ImMessage> stored = MessageStore.getInstance().getMessages("peer7");
                return stored != null && stored.size() == 1 && stored.get(0).status == ImMessage.Status.FAIL;
            });
            store.tokens.add("tok");
            // on Wi-Fi the resend goes without asking
            onWifi();
            firstRow(fragment).findViewById(R.id.action).performClick();
            await("upload on resend", () -> {
                firstRow(fragment);
                return MessageStore.getInstance().getMessages("peer7").get(0).getString("z_msg_url", null) != null;
            });
            assertEquals(1, store.files.size());
        } finally {
            store.stop();
        }
    }

    /** A picture for which the cloud gives no upload token is marked failed. */
    @Test
    public void aPictureWithoutUploadTokenIsMarkedFailed() throws Exception {
        cloud.handle("/v3/upload/check", r -> new JSONObject().put("errorCode", 1).put("errorMsg", "busy").toString());
        TransferManager.init(RuntimeEnvironment.getApplication());
        ChatFragment fragment = open("peer9");
        fragment.onActivityResult(100, 101, new Intent().putExtra("path", picture("no-token.png")));
        await("failed upload", () -> {
            List<ImMessage> stored = MessageStore.getInstance().getMessages("peer9");
            return stored != null && stored.size() == 1 && stored.get(0).status == ImMessage.Status.FAIL;
        });
    }

    /** A tap on a received file's row downloads it from its URL into the documents folder. */
    @Test
    public void aReceivedFileIsDownloadedFromItsRow() throws Exception {
        UploadStoreServer store = new UploadStoreServer();
        store.start();
        byte[] data = "meeting at five".getBytes("UTF-8");
        store.files.put("k1.txt", data);
        TransferManager.init(RuntimeEnvironment.getApplication());
        try {
            ImMessage file = ImMessage.createReceive(1);
            file.from = "peer8";
            file.setBody(new TextMessageBody("file"));
            file.putInt("z_msg_type", 4);
            file.putString("z_msg_name", "notes.txt");
            file.putString("z_msg_size", String.valueOf(data.length));
            file.putString("z_msg_url", store.baseUrl() + "/file/k1.txt");
            MessageStore.getInstance().saveMessage(file);
            ChatFragment fragment = open("peer8");
            // a chat file downloads on Wi-Fi only
            onWifi();
            firstRow(fragment).findViewById(R.id.action).performClick();
            File saved = new File(StorageManager2.getInstance().getDocumentDir(), "notes.txt");
            await("download", () -> saved.length() == data.length);
            assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
            assertTrue(Long.parseLong(MessageStore.getInstance().getMessages("peer8").get(0).getString("z_msg_down_id", "-1")) >= 0);
        } finally {
            store.stop();
        }
    }

    /** A friend request that arrives is shown in its own chat; accepting it tells the server, adds the friend and opens the chat with them. */
    @Test
    public void anArrivedFriendRequestIsAccepted() throws Exception {
        FriendManager.instance = null;
        UserAccount me = new UserAccount();
        me.userId = "u-1";
        UserSession.getInstance().account = me;
        cloud.json("/v3/users/friends", "{}");
        ImMessage request = ImMessage.createReceive(3);
        request.from = "u-3";
        request.setBody(new CmdMessageBody("add_friend", new HashMap<>(Collections.singletonMap("z_msg_type", "26"))));
        ImMessageDispatcher.getInstance(RuntimeEnvironment.getApplication()).dispatchReceived(Collections.singletonList(request));
        // the chat that the add_friend push opens (HomeActivity.onNewIntent) holds the request
        String session = "u-3_u-1";
        ChatFragment fragment = open(session);
        assertEquals(0, fragment.adapter.getItemViewType(0));
        TextView accept = firstRow(fragment).findViewById(R.id.message_action);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.accept_friend), accept.getText().toString());
        accept.performClick();
        await("friend added", () -> FriendManager.getInstance().isFriend("u-3"));
        CloudServer.Request post = cloud.requestsTo("/v3/users/friends").get(0);
        assertEquals("u-3", new JSONObject(post.body).getJSONArray("+").getJSONObject(0).getString("u"));
        // the request moves into the new friend's chat, which opens
        assertEquals(18, MessageStore.getInstance().getMessages("u-3").get(0).getInt("z_msg_type", 0));
        assertNull(MessageStore.getInstance().getConversation(session));
        assertTrue(fragment.getActivity().isFinishing());
    }

    static ChatFragment open(String peer) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("arg_user_id", peer);
        intent.putExtra("arg_is_chat", true);
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.chatFragment;
    }

    static View firstRow(ChatFragment fragment) {
        fragment.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        fragment.recyclerView.layout(0, 0, 480, 800);
        return fragment.recyclerView.getChildAt(0);
    }

    /** A typed text is stored as an outgoing message and shown at once as a sent row. */
    @Test
    public void sentTextIsStoredAndShownAsSentRow() {
        ChatFragment fragment = open("peer1");
        assertEquals(View.VISIBLE, fragment.bottomBar.getVisibility());
        // no friend yet: the tip bar tells so
        assertEquals(View.VISIBLE, fragment.blockTipBar.getVisibility());

        fragment.inputEditText.setText("hello there");
        assertEquals(View.VISIBLE, fragment.sendButton.getVisibility());
        assertEquals(View.GONE, fragment.moreButton.getVisibility());
        fragment.sendButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<ImMessage> stored = MessageStore.getInstance().getMessages("peer1");
        assertEquals(1, stored.size());
        assertEquals(1, stored.get(0).direction);
        assertEquals("hello there", ((TextMessageBody) stored.get(0).body).text);
        assertEquals("", fragment.inputEditText.getText().toString());
        assertEquals(1, fragment.adapter.getItemCount());
        assertEquals(2, fragment.adapter.getItemViewType(0));
        assertEquals("hello there", ((TextView) firstRow(fragment).findViewById(R.id.tv_chatcontent)).getText().toString());
    }

    /** The largest file to send is read from the server, in megabytes, and holds back a larger picture. */
    @Test
    public void fileSizeLimitComesFromTheServer() throws Exception {
        ChatFragment fragment = open("peer5");
        long deadline = System.currentTimeMillis() + 5000;
        while (fragment.maxFileSize != 50L * 1024 * 1024 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(50L * 1024 * 1024, fragment.maxFileSize);

        // a picture over that limit is not sent
        File big = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.png");
        try (RandomAccessFile out = new RandomAccessFile(big, "rw")) {
            out.setLength(50L * 1024 * 1024 + 1);
        }
        fragment.sendImageMessage(big.getAbsolutePath(), new Metrics(), true, false);
        assertNull(MessageStore.getInstance().getMessages("peer5"));
    }

    /** In secret chat without a loaded key nothing is sent as plain text. */
    @Test
    public void secretChatWithoutKeySendsNothing() {
        ChatFragment fragment = open("peer2");
        fragment.secureMode = true;
        fragment.secretKey = null;
        fragment.sendText("secret", -1);
        assertNull(MessageStore.getInstance().getMessages("peer2"));
    }

    /** Clearing the chat deletes its messages and empties the list. */
    @Test
    public void clearChatEmptiesTheConversation() {
        ChatFragment fragment = open("peer3");
        fragment.sendText("one", -1);
        fragment.sendText("two", -1);
        assertEquals(2, fragment.adapter.getItemCount());
        new ClearChatClickListener(fragment).onClick(null);
        assertEquals(0, fragment.adapter.getItemCount());
        assertTrue(MessageStore.getInstance().getConversation("peer3").loadMessages(true).isEmpty());
    }

    /** Two pictures going out at once: each row shows its own message's progress. */
    @Test
    public void eachSendingPictureRowShowsItsOwnProgress() throws Exception {
        ChatFragment fragment = open("peer8");
        ChatListAdapter adapter = fragment.adapter;
        ChatListAdapter.ChatMessageHolder[] rows = new ChatListAdapter.ChatMessageHolder[2];
        ImMessage[] pictures = new ImMessage[2];
        for (int i = 0; i < 2; i++) {
            rows[i] = (ChatListAdapter.ChatMessageHolder) adapter.onCreateViewHolder(fragment.recyclerView, 5);
            pictures[i] = new ImMessage(1);
            // a picture still going up is held as type 25 until it is sent
            pictures[i].putInt("z_msg_type", 25);
            pictures[i].direction = 1;
            pictures[i].status = ImMessage.Status.INPROGRESS;
            pictures[i].ackState = 30 + 40 * i;
        }
        for (int i = 0; i < 2; i++) {
            adapter.updateTransferState(null, rows[i], pictures[i], rows[i].progressBar, rows[i].coverView, false, rows[i].itemView);
        }
        await("progress on each row", () -> "30%".contentEquals(rows[0].percentText.getText())
                && "70%".contentEquals(rows[1].percentText.getText()));
        for (ImMessage picture : pictures) {
            picture.status = ImMessage.Status.SUCCESS;
        }
        await("rows sent", () -> rows[0].progressBar.getVisibility() == View.GONE && rows[1].progressBar.getVisibility() == View.GONE);
    }

    /** Rows by message kind: notices, friend requests, pictures and files each side, texts. */
    @Test
    public void rowKindFollowsMessageKindAndSide() {
        ChatFragment fragment = open("peer4");
        ChatListAdapter adapter = fragment.adapter;
        int[][] cases = {
                // {message type, z_msg_type, direction, expected row}
                {5, 0, 2, 4}, {1, 26, 1, 0}, {1, 16, 2, 1}, {1, 18, 2, 9},
                {1, 1, 1, 5}, {1, 1, 2, 6}, {1, 4, 2, 7}, {1, 5, 1, 8}, {1, 0, 1, 2}, {1, 0, 2, 3}};
        for (int[] c : cases) {
            ImMessage message = new ImMessage(c[0]);
            message.putInt("z_msg_type", c[1]);
            message.direction = c[2];
            adapter.messages.clear();
            adapter.messages.add(message);
            assertEquals(c[3], adapter.getItemViewType(0));
        }
    }
}
