// Stand-in for the WebRTC Android library (org.webrtc.SurfaceTextureHelper): the texture a capturer draws camera frames
// into. No GL work is done here.
package org.webrtc;

public class SurfaceTextureHelper {

    private final String threadName;

    private SurfaceTextureHelper(String threadName) {
        this.threadName = threadName;
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper(threadName);
    }

    public void dispose() {
    }
}
