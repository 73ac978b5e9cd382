package app.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.transfer.db.FileReceiver;
import app.transfer.db.FileSender;
import app.transfer.db.SendTask;
import app.transfer.db.TransferProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/** What a send over a data channel reports to its progress listener, whole or broken off. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileSenderProgressTest {

    /** Observer of one side's connection: hands on the data channel the other side opened. */
    private static class Side implements PeerConnection.Observer {
        final AtomicReference<DataChannel> remote = new AtomicReference<>();
        final CountDownLatch channel = new CountDownLatch(1);

        public void onSignalingChange(PeerConnection.SignalingState s) {}
        public void onIceConnectionChange(PeerConnection.IceConnectionState s) {}
        public void onIceConnectionReceivingChange(boolean receiving) {}
        public void onIceGatheringChange(PeerConnection.IceGatheringState s) {}
        public void onIceCandidate(IceCandidate candidate) {}
        public void onIceCandidatesRemoved(IceCandidate[] candidates) {}
        public void onAddStream(MediaStream stream) {}
        public void onRemoveStream(MediaStream stream) {}
        public void onRenegotiationNeeded() {}
        public void onAddTrack(org.webrtc.RtpReceiver receiver, MediaStream[] streams) {}

        public void onDataChannel(DataChannel dataChannel) {
            remote.set(dataChannel);
            channel.countDown();
        }
    }

    /** Runs one description step and waits for it. */
    private static SessionDescription step(java.util.function.Consumer<SdpObserver> call) throws Exception {
        AtomicReference<SessionDescription> made = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        call.accept(new SdpObserver() {
            public void onCreateSuccess(SessionDescription sdp) { made.set(sdp); done.countDown(); }
            public void onSetSuccess() { done.countDown(); }
            public void onCreateFailure(String error) {}
            public void onSetFailure(String error) {}
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return made.get();
    }

    /** Two connected peers: the sender's channel and the receiver's end of it. */
    private static DataChannel[] connect() throws Exception {
        PeerConnectionFactory factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
        PeerConnection.RTCConfiguration config = new PeerConnection.RTCConfiguration(new ArrayList<>());
        Side senderSide = new Side();
        Side receiverSide = new Side();
        PeerConnection sender = factory.createPeerConnection(config, senderSide);
        PeerConnection receiver = factory.createPeerConnection(config, receiverSide);
        DataChannel out = sender.createDataChannel("file", new DataChannel.Init());
        SessionDescription offer = step(o -> sender.createOffer(o, null));
        step(o -> sender.setLocalDescription(o, offer));
        step(o -> receiver.setRemoteDescription(o, offer));
        SessionDescription answer = step(o -> receiver.createAnswer(o, null));
        step(o -> receiver.setLocalDescription(o, answer));
        step(o -> sender.setRemoteDescription(o, answer));
        assertTrue(receiverSide.channel.await(5, TimeUnit.SECONDS));
        for (int i = 0; i < 100 && out.state() != DataChannel.State.OPEN; i++) {
            Thread.sleep(20);
        }
        return new DataChannel[]{out, receiverSide.remote.get()};
    }

    /** Writes what arrives into the receiver's file, as the receiving side does, until it is whole. */
    private static CountDownLatch receiveInto(DataChannel in, FileReceiver receiver) {
        CountDownLatch whole = new CountDownLatch(1);
        in.registerObserver(new DataChannel.Observer() {
            public void onBufferedAmountChange(long previous) {}
            public void onStateChange() {}
            public void onMessage(DataChannel.Buffer buffer) {
                try {
                    receiver.bytesWritten += receiver.fileChannel.write(buffer.data);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                if (receiver.bytesWritten >= receiver.totalSize) {
                    whole.countDown();
                }
            }
        });
        return whole;
    }

    private static class Progress implements TransferProgressListener {
        final List<Long> transferred = Collections.synchronizedList(new ArrayList<>());
        final CountDownLatch finished = new CountDownLatch(1);
        volatile long elapse = -1;
        volatile long partial = -1;

        public void reportTransferred(long bytes) { transferred.add(bytes); }
        public void reportTotalSize(long bytes) { partial = bytes; finished.countDown(); }
        public void reportElapse(long bytes) { elapse = bytes; finished.countDown(); }
    }

    private static byte[] randomFile(File file, int size) throws Exception {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return data;
    }

    /** A whole file goes across; the copy equals it and progress starts at 0 and ends complete. */
    @Test
    public void sendsAFileToThePeer() throws Exception {
        File dir = Files.createTempDirectory("rtc").toFile();
        File source = new File(dir, "movie.bin");
        byte[] data = randomFile(source, 1_000_000);
        File target = new File(dir, "received.bin");
        DataChannel[] pair = connect();

        FileReceiver receiver = new FileReceiver(target.getPath(), data.length, 0, null);
        CountDownLatch whole = receiveInto(pair[1], receiver);
        Progress progress = new Progress();
        FileSender sender = new FileSender(source.getPath(), pair[0], data.length, 0, progress);
        sender.handler.post(new SendTask(sender));

        assertTrue(progress.finished.await(20, TimeUnit.SECONDS));
        assertTrue(whole.await(20, TimeUnit.SECONDS));
        receiver.randomAccessFile.close();
        assertEquals(data.length, progress.elapse);
        assertEquals(0L, (long) progress.transferred.get(0));
        // 480000 and 960000 bytes are reported on the way.
        assertTrue(progress.transferred.contains(480000L) && progress.transferred.contains(960000L));
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
    }

    /** A cancelled send ends early and reports the bytes it got to, not completion. */
    @Test
    public void cancelledSendReportsPartial() throws Exception {
        File dir = Files.createTempDirectory("rtc").toFile();
        File source = new File(dir, "big.bin");
        byte[] data = randomFile(source, 200_000);
        DataChannel[] pair = connect();
        Progress progress = new Progress();
        FileSender sender = new FileSender(source.getPath(), pair[0], data.length, 0, progress);
        sender.randomAccessFile.close();
        new SendTask(sender).run();
        assertTrue(progress.finished.await(5, TimeUnit.SECONDS));
        assertEquals(-1, progress.elapse);
        assertEquals(0, progress.partial);
    }
}
