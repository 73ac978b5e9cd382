package com.zenbezo.minishare.p2p.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import app.net.ServerConfig;
import app.prompt.RoleState;
import app.rtc.signal.CreateAnswerTask;
import app.rtc.signal.CreateOfferTask;
import app.rtc.signal.PeerConnectionWrapper;
import app.rtc.signal.SdpSignalSender;
import app.rtc.signal.SetRemoteDescriptionTask;
import app.transfer.db.FileInfo;
import app.transfer.db.ReceiverSession;
import app.transfer.db.SenderSession;
import app.transfer.db.TransferDatabase;
import app.transfer.db.TransferRecord;

import backend.transfer.TransferCodeServer;

import com.brivanix.zapyago.R;
import com.share.app.rtc.client.SignalingClient;
import com.share.app.rtc.observer.PeerObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RemoteCodeTest {
    TransferCodeServer server;

    @Before
    public void startServer() throws Exception {
        server = new TransferCodeServer();
        server.start();
        ServerConfig.service = server.baseUrl();
        ServerConfig.transfer = server.baseUrl();
    }

    @After
    public void stopServer() {
        server.stop();
        SignalingClient.SingletonHolder.INSTANCE.close();
        SenderSession.instance = null;
        ReceiverSession.instance = null;
        RoleState.getInstance().role = null;
    }

    /**
     * Hands one phone's descriptions to the other as the IM channel's rtc inbox handler does
     * (offer: set it and answer; answer: set it).
     */
    static class Relay extends SdpSignalSender {
        PeerConnectionWrapper other;

        Relay() {
            super("peer");
        }

        @Override
        public void sendDescription(SessionDescription sdp) {
            PeerConnectionWrapper.executor.execute(new SetRemoteDescriptionTask(other, sdp));
            if (sdp.type == SessionDescription.Type.OFFER) {
                PeerConnectionWrapper.executor.execute(new CreateAnswerTask(other));
            }
        }
    }

    static long finished(int code) {
        List<TransferRecord> records = TransferDatabase.getInstance().queryRecords();
        return records.stream().filter(r -> r.transferCode == code && r.transferSize == 40000).count();
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** The sender gets a code for its file and shows it; the receiver enters it and gets the file's info. */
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

        // The sender agrees to the request; this phone (the receiver) opens the connection with
        // its channel and offers. The sender's connection is made as SignalingClient makes it, but
        // without a channel of its own: in one process this phone's sender screen would hear of
        // that channel as well.
        Relay toSender = new Relay();
        Relay toReceiver = new Relay();
        SignalingClient.SingletonHolder.INSTANCE.startConnection(toSender);
        PeerConnectionWrapper receiving = SignalingClient.SingletonHolder.INSTANCE.session;
        PeerConnectionWrapper sending = new PeerConnectionWrapper(toReceiver);
        sending.pendingCandidates = new ArrayList<>();
        sending.peerConnection = sending.factory.createPeerConnection(new PeerConnection.RTCConfiguration(sending.iceServers),
                new PeerObserver(toReceiver, PeerConnectionWrapper.executor));
        toSender.other = sending;
        toReceiver.other = receiving;
        PeerConnectionWrapper.executor.execute(new CreateOfferTask(receiving));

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
    }
}
