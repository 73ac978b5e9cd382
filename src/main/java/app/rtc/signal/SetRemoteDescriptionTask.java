package app.rtc.signal;

import app.crash.Logger;

import org.webrtc.SessionDescription;

/**
 * Applies the peer's SDP. Like the other tasks, it does nothing if peerConnection is null because
 * the connection is gone.
 */
public class SetRemoteDescriptionTask implements Runnable {
    public final PeerConnectionWrapper connection;
    public final SessionDescription description;

    public SetRemoteDescriptionTask(PeerConnectionWrapper connection, SessionDescription description) {
        this.connection = connection;
        this.description = description;
    }

    @Override
    public void run() {
        Logger.info("pcm","setRemoteDescription");
        if (connection.peerConnection == null) {
            return;
        }
        connection.peerConnection.setRemoteDescription(connection, description);
    }
}
