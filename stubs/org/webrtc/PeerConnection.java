// Stand-in for WebRTC's PeerConnection: two connections in this process pair through their offer and answer and then join their data channels in memory.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PeerConnection {
    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        IceServer(List<String> urls, String username, String password) {
            this.urls = urls;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String uri) {
            return new Builder(uri);
        }

        public static class Builder {
            private final String uri;
            private String username = "";
            private String password = "";

            Builder(String uri) {
                this.uri = uri;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                List<String> urls = new ArrayList<>();
                urls.add(uri);
                return new IceServer(urls, username, password);
            }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        default void onStandardizedIceConnectionChange(IceConnectionState newState) {
        }

        default void onConnectionChange(PeerConnectionState newState) {
        }

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        default void onSelectedCandidatePairChanged(CandidatePairChangeEvent event) {
        }

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);

        default void onTrack(RtpTransceiver transceiver) {
        }
    }

    private static final String PEER_ATTRIBUTE = "a=x-peer:";
    /** Open connections by id, so an answer can find its offerer. */
    private static final Map<String, PeerConnection> OPEN = new ConcurrentHashMap<>();
    /** The signalling thread: every observer callback runs here, in order. */
    private static final ExecutorService SIGNALING = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "webrtc-signaling");
        t.setDaemon(true);
        return t;
    });

    final String id = UUID.randomUUID().toString();
    private final Observer observer;
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private String remoteId;
    private PeerConnection peer;
    private boolean closed;
    private final List<DataChannel> channels = new ArrayList<>();

    PeerConnection(RTCConfiguration config, Observer observer) {
        this.observer = observer;
        OPEN.put(id, this);
    }

    private String sdp(SessionDescription.Type type) {
        return "v=0\r\no=- " + Math.abs(id.hashCode()) + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
                + "a=group:BUNDLE 0\r\nm=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\n"
                + "c=IN IP4 0.0.0.0\r\na=mid:0\r\na=setup:" + (type == SessionDescription.Type.OFFER ? "actpass" : "active")
                + "\r\n" + PEER_ATTRIBUTE + id + "\r\n";
    }

    private static String peerIdOf(SessionDescription description) {
        for (String line : description.description.split("\r?\n")) {
            if (line.startsWith(PEER_ATTRIBUTE)) {
                return line.substring(PEER_ATTRIBUTE.length()).trim();
            }
        }
        return null;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        SIGNALING.execute(() -> {
            if (closed) {
                sdpObserver.onCreateFailure("The connection is closed");
                return;
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp(SessionDescription.Type.OFFER)));
        });
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        SIGNALING.execute(() -> {
            if (closed || remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
                sdpObserver.onCreateFailure("No remote offer to answer");
                return;
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp(SessionDescription.Type.ANSWER)));
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription description) {
        SIGNALING.execute(() -> {
            if (closed) {
                sdpObserver.onSetFailure("The connection is closed");
                return;
            }
            localDescription = description;
            observer.onSignalingChange(description.type == SessionDescription.Type.OFFER
                    ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
            sdpObserver.onSetSuccess();
            observer.onIceGatheringChange(IceGatheringState.GATHERING);
            observer.onIceCandidate(new IceCandidate("0", 0,
                    "candidate:1 1 udp 2122260223 127.0.0.1 9 typ host generation 0"));
            observer.onIceGatheringChange(IceGatheringState.COMPLETE);
            tryConnect();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription description) {
        SIGNALING.execute(() -> {
            String other = peerIdOf(description);
            if (closed || other == null) {
                sdpObserver.onSetFailure(closed ? "The connection is closed" : "Unknown peer in the description");
                return;
            }
            remoteDescription = description;
            remoteId = other;
            observer.onSignalingChange(description.type == SessionDescription.Type.OFFER
                    ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
            sdpObserver.onSetSuccess();
            tryConnect();
        });
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    /** Accepts a remote candidate (the pairing here needs none). */
    public boolean addIceCandidate(IceCandidate candidate) {
        return !closed;
    }

    public boolean removeIceCandidates(IceCandidate[] candidates) {
        return !closed;
    }

    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        DataChannel channel = new DataChannel(label);
        SIGNALING.execute(() -> {
            channels.add(channel);
            if (peer != null) {
                join(channel, peer);
            }
        });
        return channel;
    }

    /** Runs on the signalling thread: pairs with the peer once both sides know each other. */
    private void tryConnect() {
        if (peer != null || localDescription == null || remoteDescription == null) {
            return;
        }
        PeerConnection other = OPEN.get(remoteId);
        if (other == null || other.closed || other.peer != null || !id.equals(other.remoteId)
                || other.localDescription == null || other.remoteDescription == null) {
            return;
        }
        peer = other;
        other.peer = this;
        for (PeerConnection side : new PeerConnection[]{this, other}) {
            side.observer.onIceConnectionChange(IceConnectionState.CHECKING);
            side.observer.onConnectionChange(PeerConnectionState.CONNECTING);
            side.observer.onIceConnectionChange(IceConnectionState.CONNECTED);
            side.observer.onStandardizedIceConnectionChange(IceConnectionState.CONNECTED);
            side.observer.onConnectionChange(PeerConnectionState.CONNECTED);
        }
        for (DataChannel channel : new ArrayList<>(channels)) {
            join(channel, other);
        }
        for (DataChannel channel : new ArrayList<>(other.channels)) {
            join(channel, this);
        }
    }

    /** Opens the local channel with a new channel of the same label on the peer, announced there. */
    private static void join(DataChannel local, PeerConnection remote) {
        DataChannel remoteChannel = new DataChannel(local.label());
        remote.observer.onDataChannel(remoteChannel);
        remoteChannel.open(local);
        local.open(remoteChannel);
    }

    /** Closes the connection and its channels; the peer sees the connection go. */
    public void dispose() {
        SIGNALING.execute(() -> {
            if (closed) {
                return;
            }
            closed = true;
            OPEN.remove(id);
            for (DataChannel channel : channels) {
                channel.close();
            }
            PeerConnection other = peer;
            peer = null;
            if (other != null && !other.closed) {
                other.peer = null;
                other.observer.onIceConnectionChange(IceConnectionState.DISCONNECTED);
                other.observer.onConnectionChange(PeerConnectionState.DISCONNECTED);
            }
        });
    }
}
