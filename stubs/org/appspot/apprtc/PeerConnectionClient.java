// Stand-in for the AppRTC demo classes (org.appspot.apprtc.PeerConnectionClient): runs one WebRTC peer connection. The WebRTC
// engine is not here: creating the connection reports onPeerConnectionError through the events,
// and the other calls have no connection to act on.
package org.appspot.apprtc;

import android.content.Context;

import org.webrtc.EglBase;
import org.webrtc.SessionDescription;
import org.webrtc.VideoSink;

public class PeerConnectionClient {

    private static final PeerConnectionClient instance = new PeerConnectionClient();

    private PeerConnectionParameters peerConnectionParameters;
    private PeerConnectionEvents events;

    public static PeerConnectionClient getInstance() {
        return instance;
    }

    public void createPeerConnectionFactory(Context context, PeerConnectionParameters peerConnectionParameters,
                                            PeerConnectionEvents events) {
        this.peerConnectionParameters = peerConnectionParameters;
        this.events = events;
    }

    public void createPeerConnection(EglBase.Context renderEGLContext, VideoSink localRender, VideoSink remoteRender,
                                     SignalingParameters signalingParameters) {
        if (events != null) {
            events.onPeerConnectionError("WebRTC engine not available");
        }
    }

    public void createOffer() {
    }

    public void createAnswer() {
    }

    public void setRemoteDescription(SessionDescription sdp) {
    }

    public void iceRestart() {
    }

    public void enableStatsEvents(boolean enable, long periodMs) {
    }

    public void muteMedia(boolean mute, int callNo) {
    }

    public void setCamera(int way) {
    }

    public void startVideoSource() {
    }

    public void stopVideoSource() {
    }

    public void close() {
        events = null;
    }
}
