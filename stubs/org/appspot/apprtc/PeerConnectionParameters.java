// Stand-in for the AppRTC demo classes (org.appspot.apprtc.PeerConnectionParameters): the media settings of a call.
package org.appspot.apprtc;

public class PeerConnectionParameters {

    public final boolean videoCallEnabled;
    public final int videoWidth;
    public final int videoHeight;
    public final int videoFps;
    public final int videoMaxBitrate;
    public final String videoCodec;
    public final int audioStartBitrate;
    public final String audioCodec;
    public final boolean rtcpConnection;

    public PeerConnectionParameters(boolean videoCallEnabled, int videoWidth, int videoHeight, int videoFps,
                                    int videoMaxBitrate, String videoCodec, int audioStartBitrate, String audioCodec,
                                    boolean rtcpConnection) {
        this.videoCallEnabled = videoCallEnabled;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.videoFps = videoFps;
        this.videoMaxBitrate = videoMaxBitrate;
        this.videoCodec = videoCodec;
        this.audioStartBitrate = audioStartBitrate;
        this.audioCodec = audioCodec;
        this.rtcpConnection = rtcpConnection;
    }
}
