/*
 * Runnable that withdraws remote ICE candidates from the wrapper's connection and does nothing
 * once peerConnection is null.
 */
package app.rtc.signal;

import app.crash.Logger;

import org.webrtc.IceCandidate;

public class RemoveIceCandidatesTask implements Runnable {
    public final PeerConnectionWrapper connection;
    public final IceCandidate[] candidates;

    public RemoveIceCandidatesTask(PeerConnectionWrapper connection, IceCandidate[] candidates) {
        this.connection = connection;
        this.candidates = candidates;
    }

    @Override
    public void run() {
        if (connection.peerConnection != null) {
            Logger.info("pcm","removeRemoteIceCandidates");
            // Draining first applies queued candidates and nulls the queue, so the removal also
            // covers candidates that were still waiting.
            PeerConnectionWrapper.drainCandidates(connection);
            connection.peerConnection.removeIceCandidates(candidates);
        }
    }
}
