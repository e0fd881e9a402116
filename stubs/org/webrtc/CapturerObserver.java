// Stand-in for the WebRTC Android library (org.webrtc.CapturerObserver): receives what a video capturer produces.
package org.webrtc;

public interface CapturerObserver {

    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);
}
