// Stand-in for the WebRTC Android library (org.webrtc.MediaSource): a source of media for tracks.
package org.webrtc;

public class MediaSource {

    public void dispose() {
    }
}
