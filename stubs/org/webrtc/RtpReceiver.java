// Stand-in for WebRTC's RtpReceiver (the app sends no audio or video).
package org.webrtc;

public class RtpReceiver {
}
