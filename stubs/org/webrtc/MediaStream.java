// Stand-in for WebRTC's MediaStream (the app sends no audio or video).
package org.webrtc;

public class MediaStream {
}
