// Stand-in for the WebRTC Android library (org.webrtc.VideoEncoderFactory).
package org.webrtc;

public interface VideoEncoderFactory {
}
