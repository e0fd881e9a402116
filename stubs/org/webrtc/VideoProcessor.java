// Stand-in for the WebRTC Android library (org.webrtc.VideoProcessor): sits between a capturer and its video source.
package org.webrtc;

public interface VideoProcessor extends CapturerObserver {

    void setSink(VideoSink sink);
}
