// Stand-in for the WebRTC Android library (org.webrtc.AudioSource): the source of an audio track.
package org.webrtc;

public class AudioSource extends MediaSource {

    AudioSource() {
    }
}
