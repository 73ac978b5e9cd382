package app.im.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import app.core.CoreTestSupport;
import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.boot.Bootstrap;
import app.start.HostResources;
import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.chat.ChatActivity;
import com.zenbezo.minishare.ui.activity.chat.ChatFragment;
import org.robolectric.Robolectric;
import app.friend.Friend;
import app.friend.FriendManager;
import app.net.ServerConfig;
import app.transfer.SdkCore;
import backend.im.ImServer;
import cloud.CloudServer;
import com.zenbezo.minishare.manager.im.msg.CmdMessageBody;
import com.zenbezo.minishare.manager.im.msg.ImMessage;
import com.zenbezo.minishare.manager.im.msg.TextMessageBody;
import io.moquette.broker.Server;
import user.account.UserSession;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * IM between two users: bob is this device's ImManager, signed in by the first bind; alice is a
 * second ImManager. Messages go through the IM server's replacement (send, long-poll) and the
 * MQTT broker (moquette), both on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class ImExchangeTest {
    private CloudServer cloud;
    private ImServer im;
    private Server broker;
    private final List<ImMessage> received = new CopyOnWriteArrayList<>();

    static void await(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    @Before
    public void setUp() throws Exception {
        UserSession.instance = null;
        ImManager.instance = null;
        ImMessageDispatcher.instance = null;
        MessageStore.instance = null;
        FriendManager.instance = null;
        SdkCore.groupName = null;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setImei(0, "860000000012345");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        cloud = new CloudServer();
        ServerConfig.backend = cloud.baseUrl();
        im = new ImServer().start();
        ServerConfig.im = im.baseUrl();
        ServerConfig.imSync = im.baseUrl();
        broker = new Server();
        ServerConfig.mqtt = CoreTestSupport.startBroker(broker);

        ImMessageDispatcher.getInstance(app).listeners.add(new ImMessageListener() {
            @Override
            public void onMessagesReceived(List<ImMessage> messages) {
                received.addAll(messages);
            }

            @Override
            public void onMessagesSent(List<ImMessage> messages) {
            }
        });
    }

    @After
    public void tearDown() {
        ImManager bob = ImManager.instance;
        if (bob != null) {
            if (bob.connectTask != null) {
                bob.connectTask.running = false;
            }
            bob.disconnect();
        }
        broker.stopServer();
        im.stop();
        cloud.stop();
    }

    /** Binds this device as bob (no account yet) and waits until its IM sign-in is done. */
    private ImManager bindBob() throws Exception {
        cloud.json("/v3/users", "{\"uid\":\"bob\",\"cookie\":\"ck\"}");
        Bootstrap.checkAndBindUser(false);
        await("IM sign-in", () -> ImManager.getInstance().getImToken() != null);
        return ImManager.getInstance();
    }

    /** Sends as alice: the request carries the token of her own IM sign-in, as on her phone. */
    private void sendAsAlice(ImMessage message, String to) throws Exception {
        HttpURLConnection signIn = (HttpURLConnection) new URL(im.baseUrl() + "/v1/im/signin").openConnection();
        signIn.setRequestProperty("X-UserId", "alice");
        String token;
        try (InputStream in = signIn.getInputStream()) {
            token = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("token");
        }
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("pref_immsg", 0);
        String own = prefs.getString("pref_key_im_token", null);
        prefs.edit().putString("pref_key_im_token", token).commit();
        new ImManager().sendImMessage(message, to, null);
        prefs.edit().putString("pref_key_im_token", own).commit();
    }

    private static ImMessage text(String to, String words) {
        ImMessage message = ImMessage.createSend(1);
        message.setBody(new TextMessageBody(words));
        message.setTo(to);
        return message;
    }

    /** The first bind signs in to IM with the device's id; alice's message then reaches the server for bob. */
    @Test
    public void firstBindSignsInAndSendsThroughTheServer() throws Exception {
        ImManager bob = bindBob();
        // the account made by the bind carries this device's id, which IM signs in with
        assertEquals("bob", bob.userId);
        assertEquals("12345", bob.deviceId);

        ImMessage hello = text("bob", "hello bob");
        sendAsAlice(hello, "bob");
        await("sent", () -> hello.status == ImMessage.Status.SUCCESS);

        // the IM server keeps it for bob
        assertTrue(im.bodiesFor("bob").get(0).contains("hello bob"));
    }

    /** A message that alice sends reaches bob through bob's long-poll and is stored for his chat with her. */
    @Test
    public void aliceMessageReachesBobByLongPoll() throws Exception {
        bindBob();
        ImMessage hello = text("bob", "hi from alice");
        sendAsAlice(hello, "bob");
        await("delivered", () -> !received.isEmpty());
        assertEquals("alice", received.get(0).from);
        assertEquals("hi from alice", ((TextMessageBody) MessageStore.getInstance().getMessages("alice").get(0).body).text);
    }

    /** A message that the fetch skips does not end its batch: a text after alice's notice (she is no friend) is still stored. */
    @Test
    public void aSkippedNoticeLeavesTheRestOfTheBatch() throws Exception {
        ImMessage notice = ImMessage.createSend(3);
        HashMap<String, String> param = new HashMap<>();
        param.put("z_msg_type", "73");
        notice.setBody(new CmdMessageBody("notice", param));
        sendAsAlice(notice, "bob");
        await("notice sent", () -> notice.status == ImMessage.Status.SUCCESS);
        ImMessage hello = text("bob", "after the notice");
        sendAsAlice(hello, "bob");
        await("text sent", () -> hello.status == ImMessage.Status.SUCCESS);
        bindBob();
        await("text stored", () -> MessageStore.getInstance().getMessages("alice") != null);
        assertEquals("after the notice", ((TextMessageBody) MessageStore.getInstance().getMessages("alice").get(0).body).text);
    }

    /** Alice, a second client of the broker, publishes a chat message to bob's inbox topic; bob's subscription receives it from her and stores it. */
    @Test
    public void aliceChatMessageReachesBobOverMqtt() throws Exception {
        ImManager bob = bindBob();
        await("bob connected", () -> bob.mqttClient.q != null && bob.mqttClient.q.f(bob.mqttClient.r).g.u());
        // its connect callback subscribes to its inbox topics
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        ImManager alice = new ImManager();
        alice.userId = "alice";
        alice.deviceId = "1";
        alice.clientId = "android@alice";
        alice.serverUri = ServerConfig.mqtt;
        alice.connectMqtt();
        await("alice connected", () -> alice.mqttClient.q.f(alice.mqttClient.r).g.u());
        Friend friend = new Friend();
        friend.userId = "bob";
        FriendManager.getInstance().addFriend(friend);

        try {
            alice.sendMessageToUser("/Inbox/chat", text("bob", "hi over mqtt"), "bob", null);
            await("delivered", () -> !received.isEmpty());
        } finally {
            alice.disconnect();
        }
        assertEquals("alice", received.get(0).from);
        assertEquals("hi over mqtt", ((TextMessageBody) MessageStore.getInstance().getMessages("alice").get(0).body).text);
    }

    /** A text to someone not yet a friend fails; once they are friends a tap on the row's failed mark sends it over MQTT. */
    @Test
    public void aFailedTextIsResentFromItsRow() throws Exception {
        ImManager bob = bindBob();
        await("bob connected", () -> bob.mqttClient.q != null && bob.mqttClient.q.f(bob.mqttClient.r).g.u());
        HostResources.fix(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("arg_user_id", "carol").putExtra("arg_is_chat", true);
        ChatFragment fragment = Robolectric.buildActivity(ChatActivity.class, intent).setup().get().chatFragment;
        fragment.sendText("hi carol", -1);
        await("failed", () -> MessageStore.getInstance().getMessages("carol").get(0).status == ImMessage.Status.FAIL);
        Friend carol = new Friend();
        carol.userId = "carol";
        FriendManager.getInstance().addFriend(carol);
        RecyclerView list = fragment.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View failedMark = list.getChildAt(0).findViewById(R.id.msg_status);
        assertEquals(View.VISIBLE, failedMark.getVisibility());
        failedMark.performClick();
        await("sent", () -> MessageStore.getInstance().getMessages("carol").get(0).status == ImMessage.Status.SUCCESS);
        assertEquals(ImMessage.Status.SUCCESS, fragment.adapter.messages.get(0).status);
    }

    /** A token the server no longer knows is dropped and the poll ends, so the next run signs in. */
    @Test
    public void rejectedTokenIsDroppedAndThePollEnds() throws Exception {
        ImManager.getInstance().saveImToken("stale");
        LongPollWorker worker = new LongPollWorker();
        worker.run();
        assertNull(ImManager.getInstance().getImToken());
        assertFalse(worker.busy);
    }
}
