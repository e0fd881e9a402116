// Stand-in for the WebRTC Android library (org.webrtc.MediaStreamTrack): an audio or video track. The media engine is not
// here: a track carries no media; it keeps its id and enabled state.
package org.webrtc;

public class MediaStreamTrack {

    private final String id;
    private boolean enabled = true;
    private boolean disposed;

    MediaStreamTrack(String id) {
        this.id = id;
    }

    public boolean setEnabled(boolean enable) {
        if (disposed) {
            throw new IllegalStateException("MediaStreamTrack has been disposed.");
        }
        this.enabled = enable;
        return true;
    }

    public void dispose() {
        disposed = true;
    }
}
