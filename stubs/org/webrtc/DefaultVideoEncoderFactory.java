// Stand-in for the WebRTC Android library (org.webrtc.DefaultVideoEncoderFactory): the built-in video encoders.
package org.webrtc;

public class DefaultVideoEncoderFactory implements VideoEncoderFactory {

    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder,
                                      boolean enableH264HighProfile) {
    }
}
