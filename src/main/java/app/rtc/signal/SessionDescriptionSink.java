/*
 * Base sink for outgoing descriptions; its own method throws NullPointerException when called.
 */
package app.rtc.signal;

import org.webrtc.SessionDescription;

public class SessionDescriptionSink {
    public void sendDescription(SessionDescription sdp){
        // Only subclasses deliver descriptions.
        throw null;
    }
}
