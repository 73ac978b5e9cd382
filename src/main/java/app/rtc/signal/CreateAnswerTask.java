/*
 * Runnable that starts an SDP answer on the wrapper's connection, passing the wrapper itself as
 * the SdpObserver.
 */
package app.rtc.signal;

import app.crash.Logger;

public class CreateAnswerTask implements Runnable {
    public final PeerConnectionWrapper connection;

    public CreateAnswerTask(PeerConnectionWrapper connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        if (connection.peerConnection != null) {
            Logger.info("pcm","createAnswer");
            // Clearing offering makes onSetSuccess treat the next local description it sets as the
            // answer to send.
            connection.offering = false;
            connection.peerConnection.createAnswer(connection, connection.mediaConstraints);
        }
    }
}
