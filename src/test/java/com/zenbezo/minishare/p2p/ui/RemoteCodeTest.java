package com.zenbezo.minishare.p2p.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import app.core.CoreTestSupport;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import app.net.ServerConfig;
import app.prompt.RoleState;
import app.im.sync.ImManager;
import app.rtc.signal.CreateAnswerTask;
import app.rtc.signal.PeerConnectionWrapper;
import app.rtc.signal.SdpSignalSender;
import app.rtc.signal.SetRemoteDescriptionTask;
import app.transfer.db.FileInfo;
import app.transfer.db.ReceiverSession;
import app.transfer.db.SenderSession;
import app.transfer.db.TransferDatabase;
import app.transfer.db.TransferRecord;

import backend.transfer.TransferCodeServer;

import user.account.UserAccount;
import user.account.UserSession;

import com.brivanix.zapyago.R;
import com.share.app.rtc.client.SignalingClient;
import com.zenbezo.minishare.ui.activity.trans.TransActivity;
import com.share.app.rtc.observer.PeerObserver;
import com.share.app.rtc.observer.ReceiveChannelObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.DataChannel;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

import io.moquette.broker.Server;

import org.json.JSONObject;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RemoteCodeTest {
    TransferCodeServer server;

    Server broker;
    String role = RoleState.getInstance().role;

    /** The code server, and the IM channel's MQTT broker with this phone signed in as alice. */
    @Before
    public void startServer() throws Exception {
        // the records of this run only
        TransferDatabase.instance = null;
        server = new TransferCodeServer();
        server.start();
        ServerConfig.service = server.baseUrl();
        ServerConfig.transfer = server.baseUrl();
        UserAccount account = new UserAccount();
        account.userId = "alice";
        UserSession.getInstance().account = account;
        broker = new Server();
        String mqtt = CoreTestSupport.startBroker(broker);
        ImManager.instance = null;
        ImManager im = ImManager.getInstance();
        im.userId = "alice";
        im.clientId = "android@alice";
        im.deviceId = "12345";
        im.serverUri = mqtt;
        im.connectMqtt();
        // subscribed once a signal sent to alice's rtc inbox comes back
        JSONObject probe = new JSONObject().put("type", "probe").put("fromId", "probe");
        for (int i = 0; i < 100 && !"probe".equals(SenderSession.getInstance().peerId); i++) {
            im.publish(0, "/Inbox/rtc", probe, "alice", null);
            idleUntil(() -> "probe".equals(SenderSession.getInstance().peerId), 5);
        }
    }

    @After
    public void stopServer() {
        server.stop();
        ImManager.getInstance().disconnect();
        ImManager.instance = null;
        broker.stopServer();
        UserSession.instance = null;
        TransferDatabase.instance = null;
        SignalingClient.SingletonHolder.INSTANCE.close();
        SenderSession.instance = null;
        ReceiverSession.instance = null;
        RoleState.getInstance().role = role;
    }

    /** A multi-file receive whose title has no dot is recorded under the whole title. */
    @Test
    public void aMultiFileTitleWithoutADotNamesTheRecord() throws Exception {
        RoleState.getInstance().role = "role_remote_receiver";
        FileInfo info = new FileInfo(new JSONObject().put("title", "photos").put("fileSize", 4)
                .put("isMulti", true).put("fileCount", 2));
        info.path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photos").getAbsolutePath();
        ReceiverSession.getInstance().info = info;
        new ReceiveChannelObserver().onMessage(new DataChannel.Buffer(ByteBuffer.wrap(new byte[4]), true));
        assertEquals("photos", ReceiverSession.getInstance().status.transferFileName);
    }

    static long finished(int code) {
        List<TransferRecord> records = TransferDatabase.getInstance().queryRecords();
        return records.stream().filter(r -> r.transferCode == code && r.transferSize == 40000).count();
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        idleUntil(done, 300);
    }

    static void idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** Back on the send screen of a send whose code is known, the code is shown again. */
    @Test
    public void theKnownCodeIsShownAgain() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "song.mp3");
        Files.write(file.toPath(), new byte[100]);
        SenderSession.getInstance().info = new FileInfo("song.mp3", file.getAbsolutePath(), file.length(), 0L);
        SenderSession.getInstance().transferCode = 654321;
        ActivityController<RemoteSendActivity> screen = Robolectric.buildActivity(RemoteSendActivity.class).setup();
        SendCodeFragment send = (SendCodeFragment) screen.get().getSupportFragmentManager().getFragments().get(0);
        idleUntil(() -> "1".contentEquals(send.codeText6.getText()), 100);
        assertEquals("6", send.codeText1.getText().toString());
        assertEquals("1", send.codeText6.getText().toString());
        screen.pause().stop().destroy();
    }

    /**
     * The sender gets a code for its file and shows it; the receiver enters it and gets the file's
     * info; the request and answer go through the rtc inbox, and the file over the data channel.
     */
    @Test
    public void codeAskedForByTheSenderBringsTheFileToTheReceiver() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "song.mp3");
        byte[] content = new byte[40000];
        new java.util.Random(7).nextBytes(content);
        Files.write(file.toPath(), content);
        SenderSession.getInstance().info = new FileInfo("song.mp3", file.getAbsolutePath(), file.length(), 0L);
        SenderSession.getInstance().transferCode = 0;
        // set by the mode screen that opens the remote receive
        RoleState.getInstance().role = "role_remote_receiver";

        RemoteSendActivity sender = Robolectric.buildActivity(RemoteSendActivity.class).setup().get();
        idleUntil(() -> SenderSession.getInstance().transferCode != 0 && !server.infos.isEmpty());
        int code = SenderSession.getInstance().transferCode;
        assertEquals(123456, code);
        SendCodeFragment send = (SendCodeFragment) sender.getSupportFragmentManager().getFragments().get(0);
        idleUntil(() -> "6".contentEquals(send.codeText6.getText()));
        assertEquals("1", send.codeText1.getText().toString());
        assertEquals("6", send.codeText6.getText().toString());
        // the code's time left (15 minutes, as the server answered) counts down on screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("13:59", send.timeRemainText.getText().toString());

        RemoteReceiveActivity receiver = Robolectric.buildActivity(RemoteReceiveActivity.class).setup().get();
        EditText editor = receiver.findViewById(R.id.editor);
        editor.setText(String.valueOf(code));
        receiver.findViewById(R.id.receive_btn).performClick();
        idleUntil(() -> ReceiverSession.getInstance().code == code);
        assertEquals(code, ReceiverSession.getInstance().code);
        assertNotNull(ReceiverSession.getInstance().info);
        assertEquals("song.mp3", ReceiverSession.getInstance().info.title);
        assertEquals(40000, ReceiverSession.getInstance().info.size);

        // The request goes to the sender's rtc inbox, which agrees; on the agreement this phone
        // (the receiver) opens its connection with its channel and offers. Both phones are one
        // process here, so the sender's inbox handler finds that connection and skips the offer:
        // the sender's connection is made here as SignalingClient makes it, without a channel of
        // its own (this phone's sender screen would hear of that one too), and answers through
        // the inbox.
        idleUntil(() -> SignalingClient.SingletonHolder.INSTANCE.session != null
                && SignalingClient.SingletonHolder.INSTANCE.session.localDescription != null);
        assertEquals("alice", SenderSession.getInstance().info.localUserId);
        PeerConnectionWrapper receiving = SignalingClient.SingletonHolder.INSTANCE.session;
        SdpSignalSender toReceiver = new SdpSignalSender("alice");
        PeerConnectionWrapper sending = new PeerConnectionWrapper(toReceiver);
        sending.pendingCandidates = new ArrayList<>();
        sending.peerConnection = sending.factory.createPeerConnection(new PeerConnection.RTCConfiguration(sending.iceServers),
                new PeerObserver(toReceiver, PeerConnectionWrapper.executor));
        PeerConnectionWrapper.executor.execute(new SetRemoteDescriptionTask(sending, receiving.localDescription));
        PeerConnectionWrapper.executor.execute(new CreateAnswerTask(sending));

        // connected: the code screen opens the receive screen; the file goes over the channel
        File received = new File(ReceiverSession.getInstance().info.path);
        idleUntil(() -> received.length() == 40000 && ReceiverSession.getInstance().fileReceiver == null);
        // each code screen opens its side's transfer screen
        Intent first = shadowOf(receiver).getNextStartedActivity();
        Intent second = shadowOf(receiver).getNextStartedActivity();
        assertEquals(RtcTransActivity.class.getName(), first.getComponent().getClassName());
        assertEquals(RtcTransActivity.class.getName(), second.getComponent().getClassName());
        assertNotEquals(first.getBooleanExtra("msg_is_send", false), second.getBooleanExtra("msg_is_send", false));
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(received.toPath()));
        // both sides keep a record of the whole transfer under its code
        idleUntil(() -> finished(code) == 2);
        assertEquals(2, finished(code));

        // the transfer list, opened from the transfer screen, shows them on its remote page
        TransActivity list = Robolectric.buildActivity(TransActivity.class,
                new Intent().putExtra("key_extra_from_remote", true)).setup().get();
        RtcRecordFragment page = list.mPagerAdapter.rtcFragment;
        idleUntil(() -> page.adapter != null && page.adapter.getItemCount() >= 2);
        assertEquals(View.VISIBLE, page.recordsList.getVisibility());
        assertEquals(code, page.adapter.records.get(0).transferCode);
        // coming back to the page reloads the records in place of those shown
        int shown = page.adapter.getItemCount();
        page.onResume();
        idleUntil(() -> page.adapter.getItemCount() != shown, 100);
        assertEquals(shown, page.adapter.getItemCount());
    }
}
