// Stand-in for the WebRTC Android library (org.webrtc.AudioTrack): an audio track.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {

    AudioTrack(String id) {
        super(id);
    }
}
