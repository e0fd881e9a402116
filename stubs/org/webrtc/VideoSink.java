// Stand-in for the WebRTC Android library (org.webrtc.VideoSink): receives video frames.
package org.webrtc;

public interface VideoSink {

    void onFrame(VideoFrame frame);
}
