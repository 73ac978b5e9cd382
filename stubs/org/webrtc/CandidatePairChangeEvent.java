// Stand-in for WebRTC's CandidatePairChangeEvent.
package org.webrtc;

public class CandidatePairChangeEvent {
}
