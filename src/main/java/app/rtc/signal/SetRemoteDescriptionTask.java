package app.rtc.signal;

import app.crash.Logger;

import org.webrtc.SessionDescription;

/**
 * Applies the peer's SDP. Unlike the other tasks, it does not check peerConnection for null, so it
 * throws if the connection is gone.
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
        connection.peerConnection.setRemoteDescription(connection, description);
    }
}
