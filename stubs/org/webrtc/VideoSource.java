// Stand-in for the WebRTC Android library (org.webrtc.VideoSource): the source of a video track. Frames given to its
// capturer observer pass through the video processor, if one is set.
package org.webrtc;

public class VideoSource extends MediaSource {

    private final boolean isScreencast;
    private VideoProcessor videoProcessor;

    private final CapturerObserver capturerObserver = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
            if (videoProcessor != null) {
                videoProcessor.onCapturerStarted(success);
            }
        }

        @Override
        public void onCapturerStopped() {
            if (videoProcessor != null) {
                videoProcessor.onCapturerStopped();
            }
        }

        @Override
        public void onFrameCaptured(VideoFrame frame) {
            if (videoProcessor != null) {
                videoProcessor.onFrameCaptured(frame);
            }
        }
    };

    VideoSource(boolean isScreencast) {
        this.isScreencast = isScreencast;
    }

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }

    public void setVideoProcessor(VideoProcessor processor) {
        this.videoProcessor = processor;
    }
}
