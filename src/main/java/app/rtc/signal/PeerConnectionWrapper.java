/*
 * Holds one WebRTC peer connection and drives its offer/answer handshake as the SdpObserver for
 * every create and set call. A task creates an offer or answer, and onCreateSuccess keeps the
 * first description and sets it locally on the shared executor. Each later onSetSuccess decides,
 * from offering and which descriptions exist, whether to pass localDescription to the
 * SessionDescriptionSink, drain queued candidates, or wait. The task classes read and write the
 * public fields directly.
 */
package app.rtc.signal;

import android.util.Log;

import app.crash.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public class PeerConnectionWrapper implements SdpObserver {

    /**
     * One single-thread executor is shared by every wrapper, so queued set-description steps and
     * their follow-ups run one at a time, in submission order.
     */
    public static final ExecutorService executor=Executors.newSingleThreadExecutor();


    public PeerConnection peerConnection;
    public DataChannel dataChannel;
    public PeerConnectionFactory factory;
    public SessionDescriptionSink listener;



    public List<PeerConnection.IceServer> iceServers = new ArrayList<>();
    public MediaConstraints mediaConstraints=new MediaConstraints();

    /**
     * When non-null, this list queues remote candidates that are not yet applied; null means
     * candidates go straight to peerConnection. This class only ever clears it.
     */
    public List<IceCandidate> pendingCandidates;
    /**
     * Holds the first description created; onCreateSuccess ignores any later one while this is
     * non-null.
     */
    public SessionDescription localDescription;
    /**
     * True for the side that made the offer, false for the answering side; onSetSuccess branches
     * on it.
     */
    public boolean offering;



    /**
     * Builds the constraints and ICE servers (a TURN server with credentials and a STUN server)
     * that are used when creating the connection. It also builds a new factory.
     */
    public PeerConnectionWrapper(SessionDescriptionSink sink) {
        this.listener=sink;
        this.mediaConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement","true"));
        this.mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio","false"));
        this.mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo","false"));
        PeerConnection.IceServer ias = PeerConnection.IceServer
                .builder("turn:stun.media.example:3478")
                .setUsername("YOUR_TURN_USERNAME")
                .setPassword("YOUR_TURN_PASSWORD")
                .createIceServer();

        PeerConnection.IceServer iass = PeerConnection.IceServer
                .builder("stun:stun.media.example:3478")
                .createIceServer();

        iceServers.add(ias);

        iceServers.add(iass);

        // factory has no initializer, so it is always null at this point and each wrapper gets its
        // own factory.
        if(factory == null){
            PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
            factory = PeerConnectionFactory.builder()
                    .setOptions(options)
                    .createPeerConnectionFactory();
        }
    }

    @Override
    public void onCreateFailure(String s) {
        Logger.error("pcm","createSDP error: "+s);
    }

    /**
     * Applies every queued candidate in order, then sets the list to null so later candidates skip
     * the queue. Requires peerConnection to be non-null whenever the list exists.
     */
    public static void drainCandidates(PeerConnectionWrapper wrapper) {
        if (wrapper.pendingCandidates != null) {
            Log.d("pcm","drainCandidates Add " + wrapper.pendingCandidates.size() + " remote candidates");
            for (IceCandidate candidate : wrapper.pendingCandidates) {
                wrapper.peerConnection.addIceCandidate(candidate);
            }
            wrapper.pendingCandidates = null;
        }
    }

    @Override
    public void onCreateSuccess(final SessionDescription sessionDescription) {
        // Guards against a second create callback replacing the description that is already being
        // set.
        if (localDescription != null) {
            Logger.info("pcm","Multiple SDP create.");
            return;
        }
        String sdp = sessionDescription.description;
        final SessionDescription description = localDescription = new SessionDescription(sessionDescription.type, sdp);
        // setLocalDescription runs on the shared executor, and is skipped if the connection was
        // closed in the meantime.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (peerConnection != null) {
                    Logger.info("pcm","Set local SDP from " + description.type);
                    peerConnection.setLocalDescription(PeerConnectionWrapper.this, description);
                }
            }
        });
    }

    @Override
    public void onSetFailure(String s) {
        Logger.error("pcm","Set local SDP error "+s);
    }

    @Override
    public void onSetSuccess() {
        // This callback fires for both local and remote sets. Offerer trace: the local set arrives
        // with no remote description, so it sends the offer; the answer's remote set then drains
        // candidates. Answerer trace: the remote set arrives with no local description, so it
        // waits; the local set then sends the answer and drains.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (peerConnection == null) {
                    return;
                }
                if (offering) {
                    if (peerConnection.getRemoteDescription() == null) {
                        // We've just set our local SDP so time to send it.
                        Logger.info("pcm","Local SDP set success,send it for answer");
                        listener.sendDescription(localDescription);
                    } else {
                        // We've just set the remote description, so drain remote ICE candidates.
                        Logger.info("pcm","has get answer, Remote SDP had been set success");
                        drainCandidates(PeerConnectionWrapper.this);
                    }
                } else {
                    if (peerConnection.getLocalDescription() != null) {
                        // We just set the local SDP for an answer. Send it now.
                        Logger.info("pcm","Local SDP set succesfully");
                        listener.sendDescription(localDescription);
                        // We've just set the local description, so drain remote ICE candidates.
                        drainCandidates(PeerConnectionWrapper.this);
                    } else {
                        // We've just set the remote SDP - do nothing for now.
                        Logger.info("pcm","Remote SDP set succesfully");
                    }
                }
            }
        });
    }
}
