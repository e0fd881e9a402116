// Stand-in for the WebRTC Android library (org.webrtc.VideoDecoderFactory).
package org.webrtc;

public interface VideoDecoderFactory {
}
