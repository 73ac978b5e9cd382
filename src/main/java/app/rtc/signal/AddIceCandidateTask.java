/*
 * Runnable that hands one remote ICE candidate to a PeerConnectionWrapper. While the wrapper's
 * pendingCandidates list exists, the candidate is appended to it for a later drainCandidates call.
 * Otherwise it goes straight to the native connection. Once peerConnection is null, nothing
 * happens.
 */
package app.rtc.signal;

import app.crash.Logger;

import java.util.List;

import org.webrtc.IceCandidate;

public class AddIceCandidateTask implements Runnable {

    public final PeerConnectionWrapper connection;
    public final IceCandidate candidate;

    public AddIceCandidateTask(PeerConnectionWrapper connection, IceCandidate candidate) {
        this.connection = connection;
        this.candidate = candidate;
    }

    @Override
    public void run() {
        if (connection.peerConnection != null) {
            Logger.info("pcm","addRemoteIceCandidate");
            // Queue the candidate until the pending candidates are drained.
            List<IceCandidate> pending = connection.pendingCandidates;
            if (pending != null) {
                pending.add(candidate);
            } else {
                connection.peerConnection.addIceCandidate(candidate);
            }
        }
    }
}
