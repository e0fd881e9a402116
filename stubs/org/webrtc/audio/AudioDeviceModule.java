// Stand-in for the WebRTC Android library (org.webrtc.audio.AudioDeviceModule): the audio input and output of calls.
package org.webrtc.audio;

public interface AudioDeviceModule {

    void release();
}
