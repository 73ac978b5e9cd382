/*
 * Runnable that starts an SDP offer, with the wrapper receiving the created description as
 * SdpObserver.
 */
package app.rtc.signal;

import app.crash.Logger;

public class CreateOfferTask implements Runnable {
    public final PeerConnectionWrapper connection;

    public CreateOfferTask(PeerConnectionWrapper connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        if (connection.peerConnection != null) {
            Logger.info("pcm","createOffer");
            // Setting offering makes onSetSuccess send the local SDP first and drain candidates
            // only after the remote answer is set.
            connection.offering = true;
            connection.peerConnection.createOffer(connection, connection.mediaConstraints);
        }
    }
}
