package app.rtc.signal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.webrtc.CandidatePairChangeEvent;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;
import org.webrtc.SessionDescription;

/**
 * Two peers paired the way the IM channel's rtc inbox handler pairs them: the offer goes to the
 * other side as SetRemoteDescriptionTask and CreateAnswerTask, the answer comes back as
 * SetRemoteDescriptionTask, candidates as AddIceCandidateTask, all on the wrappers' executor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RtcSignallingTest {

    /** Hands what one side sends to the other, as the signalling message handler does. */
    static class Link extends SessionDescriptionSink implements PeerConnection.Observer {
        PeerConnectionWrapper self;
        Link other;
        final BlockingQueue<DataChannel> channels = new ArrayBlockingQueue<>(4);
        final CountDownLatch connected = new CountDownLatch(1);

        @Override
        public void sendDescription(SessionDescription sdp) {
            PeerConnectionWrapper target = other.self;
            PeerConnectionWrapper.executor.execute(new SetRemoteDescriptionTask(target, sdp));
            if (sdp.type == SessionDescription.Type.OFFER) {
                PeerConnectionWrapper.executor.execute(new CreateAnswerTask(target));
            }
        }

        @Override
        public void onIceCandidate(IceCandidate candidate) {
            PeerConnectionWrapper.executor.execute(new AddIceCandidateTask(other.self, candidate));
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
            if (state == PeerConnection.IceConnectionState.CONNECTED) {
                connected.countDown();
            }
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {
            channels.add(dataChannel);
        }

        @Override public void onSignalingChange(PeerConnection.SignalingState state) { }
        @Override public void onIceConnectionReceivingChange(boolean receiving) { }
        @Override public void onIceGatheringChange(PeerConnection.IceGatheringState state) { }
        @Override public void onIceCandidatesRemoved(IceCandidate[] candidates) { }
        @Override public void onSelectedCandidatePairChanged(CandidatePairChangeEvent event) { }
        @Override public void onAddStream(MediaStream stream) { }
        @Override public void onRemoveStream(MediaStream stream) { }
        @Override public void onRenegotiationNeeded() { }
        @Override public void onAddTrack(RtpReceiver receiver, MediaStream[] streams) { }
    }

    static PeerConnectionWrapper open(Link link) {
        PeerConnectionWrapper wrapper = new PeerConnectionWrapper(link);
        wrapper.pendingCandidates = new ArrayList<>();
        wrapper.peerConnection = wrapper.factory.createPeerConnection(
                new PeerConnection.RTCConfiguration(wrapper.iceServers), link);
        link.self = wrapper;
        return wrapper;
    }

    @Test
    public void offerAndAnswerPairTwoPeersAndTheirDataChannelCarriesBytes() throws Exception {
        Link offerLink = new Link();
        Link answerLink = new Link();
        offerLink.other = answerLink;
        answerLink.other = offerLink;
        PeerConnectionWrapper offerer = open(offerLink);
        PeerConnectionWrapper answerer = open(answerLink);
        offerer.dataChannel = offerer.peerConnection.createDataChannel("sendDataChannel", new DataChannel.Init());

        PeerConnectionWrapper.executor.execute(new CreateOfferTask(offerer));

        assertTrue(offerLink.connected.await(10, TimeUnit.SECONDS));
        assertTrue(answerLink.connected.await(10, TimeUnit.SECONDS));
        assertEquals(SessionDescription.Type.OFFER, answerer.peerConnection.getRemoteDescription().type);
        assertEquals(SessionDescription.Type.ANSWER, offerer.peerConnection.getRemoteDescription().type);
        assertTrue(offerer.offering);

        DataChannel received = answerLink.channels.poll(10, TimeUnit.SECONDS);
        assertNotNull(received);
        BlockingQueue<String> texts = new ArrayBlockingQueue<>(4);
        received.registerObserver(new DataChannel.Observer() {
            @Override public void onBufferedAmountChange(long previousAmount) { }
            @Override public void onStateChange() { }

            @Override
            public void onMessage(DataChannel.Buffer buffer) {
                byte[] bytes = new byte[buffer.data.remaining()];
                buffer.data.get(bytes);
                texts.add(new String(bytes, StandardCharsets.UTF_8));
            }
        });
        // the peer hears of its channel before the sender's channel opens; sending waits for OPEN
        long until = System.currentTimeMillis() + 10000;
        while (offerer.dataChannel.state() != DataChannel.State.OPEN && System.currentTimeMillis() < until) {
            Thread.sleep(10);
        }
        offerer.dataChannel.send(new DataChannel.Buffer(ByteBuffer.wrap("chunk-1".getBytes(StandardCharsets.UTF_8)), true));
        assertEquals("chunk-1", texts.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void candidatesWaitUntilTheDescriptionsAreSetThenGoStraightThrough() throws Exception {
        Link offerLink = new Link();
        Link answerLink = new Link();
        offerLink.other = answerLink;
        answerLink.other = offerLink;
        PeerConnectionWrapper offerer = open(offerLink);
        PeerConnectionWrapper answerer = open(answerLink);

        IceCandidate early = new IceCandidate("0", 0, "candidate:9 1 udp 1 127.0.0.1 9 typ host");
        PeerConnectionWrapper.executor.execute(new AddIceCandidateTask(answerer, early));
        PeerConnectionWrapper.executor.submit(() -> { }).get(5, TimeUnit.SECONDS);
        assertEquals(1, answerer.pendingCandidates.size());

        PeerConnectionWrapper.executor.execute(new CreateOfferTask(offerer));
        assertTrue(answerLink.connected.await(10, TimeUnit.SECONDS));
        // the answerer drains its queue once its answer is set, the offerer once the answer arrives
        long until = System.currentTimeMillis() + 5000;
        while ((answerer.pendingCandidates != null || offerer.pendingCandidates != null)
                && System.currentTimeMillis() < until) {
            Thread.sleep(20);
        }
        assertNull(answerer.pendingCandidates);
        assertNull(offerer.pendingCandidates);
        assertEquals(SessionDescription.Type.ANSWER, answerer.localDescription.type);
    }
}
