package app.transfer.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.webrtc.CandidatePairChangeEvent;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/** A remote send pushes the file over the WebRTC data channel; the peer gets every byte in order. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileSenderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The receiving side: collects the bytes of the channel the sender opened. */
    static class Receiver implements PeerConnection.Observer, DataChannel.Observer {
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        final CountDownLatch done;
        final long expected;

        Receiver(long expected) {
            this.expected = expected;
            this.done = new CountDownLatch(1);
        }

        @Override public void onDataChannel(DataChannel channel) { channel.registerObserver(this); }
        @Override public synchronized void onMessage(DataChannel.Buffer buffer) {
            byte[] bytes = new byte[buffer.data.remaining()];
            buffer.data.get(bytes);
            received.write(bytes, 0, bytes.length);
            if (received.size() >= expected) {
                done.countDown();
            }
        }
        @Override public void onBufferedAmountChange(long previous) { }
        @Override public void onStateChange() { }
        @Override public void onSignalingChange(PeerConnection.SignalingState state) { }
        @Override public void onIceConnectionChange(PeerConnection.IceConnectionState state) { }
        @Override public void onIceConnectionReceivingChange(boolean receiving) { }
        @Override public void onIceGatheringChange(PeerConnection.IceGatheringState state) { }
        @Override public void onIceCandidate(IceCandidate candidate) { }
        @Override public void onIceCandidatesRemoved(IceCandidate[] candidates) { }
        @Override public void onSelectedCandidatePairChanged(CandidatePairChangeEvent event) { }
        @Override public void onAddStream(MediaStream stream) { }
        @Override public void onRemoveStream(MediaStream stream) { }
        @Override public void onRenegotiationNeeded() { }
        @Override public void onAddTrack(RtpReceiver receiver, MediaStream[] streams) { }
    }

    /** Waits for one create or set step of the offer/answer exchange. */
    static class Step implements SdpObserver {
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<SessionDescription> created = new AtomicReference<>();

        @Override public void onCreateSuccess(SessionDescription sdp) { created.set(sdp); latch.countDown(); }
        @Override public void onSetSuccess() { latch.countDown(); }
        @Override public void onCreateFailure(String error) { throw new AssertionError(error); }
        @Override public void onSetFailure(String error) { throw new AssertionError(error); }

        Step await() throws InterruptedException {
            assertTrue(latch.await(5, TimeUnit.SECONDS));
            return this;
        }
    }

    private static DataChannel connect(Receiver receiver) throws Exception {
        PeerConnectionFactory factory = PeerConnectionFactory.builder()
                .setOptions(new PeerConnectionFactory.Options()).createPeerConnectionFactory();
        PeerConnection.RTCConfiguration config = new PeerConnection.RTCConfiguration(new java.util.ArrayList<>());
        PeerConnection sender = factory.createPeerConnection(config, new Receiver(0));
        PeerConnection remote = factory.createPeerConnection(config, receiver);
        DataChannel.Init init = new DataChannel.Init();
        init.ordered = true;
        DataChannel channel = sender.createDataChannel("sendDataChannel", init);
        MediaConstraints constraints = new MediaConstraints();

        Step offer = new Step();
        sender.createOffer(offer, constraints);
        SessionDescription offerSdp = offer.await().created.get();
        Step s1 = new Step();
        sender.setLocalDescription(s1, offerSdp);
        s1.await();
        Step s2 = new Step();
        remote.setRemoteDescription(s2, offerSdp);
        s2.await();
        Step answer = new Step();
        remote.createAnswer(answer, constraints);
        SessionDescription answerSdp = answer.await().created.get();
        Step s3 = new Step();
        remote.setLocalDescription(s3, answerSdp);
        s3.await();
        Step s4 = new Step();
        sender.setRemoteDescription(s4, answerSdp);
        s4.await();
        long end = System.currentTimeMillis() + 5000;
        while (channel.state() != DataChannel.State.OPEN && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        return channel;
    }

    private static final TransferProgressListener NO_PROGRESS = new TransferProgressListener() {
        @Override public void reportTransferred(long transferred) { }
        @Override public void reportTotalSize(long totalSize) { }
        @Override public void reportElapse(long elapse) { }
    };

    @Test
    public void sendsTheWholeFileAndResumesFromAnOffset() throws Exception {
        byte[] content = new byte[100_000];
        new Random(7).nextBytes(content);
        File file = folder.newFile("photo.jpg");
        Files.write(file.toPath(), content);

        Receiver whole = new Receiver(content.length);
        FileSender.sendFile(new FileSender(file.getPath(), connect(whole), content.length, 0, NO_PROGRESS));
        assertTrue(whole.done.await(10, TimeUnit.SECONDS));
        assertArrayEquals(content, whole.received.toByteArray());

        Receiver rest = new Receiver(content.length - 40_000);
        FileSender.sendFile(new FileSender(file.getPath(), connect(rest), content.length, 40_000, NO_PROGRESS));
        assertTrue(rest.done.await(10, TimeUnit.SECONDS));
        assertArrayEquals(Arrays.copyOfRange(content, 40_000, content.length), rest.received.toByteArray());
    }
}
