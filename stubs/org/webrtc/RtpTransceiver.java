// Stand-in for WebRTC's RtpTransceiver (the app sends no audio or video).
package org.webrtc;

public class RtpTransceiver {
}
