// Stand-in for the WebRTC Android library (org.webrtc.DefaultVideoDecoderFactory): the built-in video decoders.
package org.webrtc;

public class DefaultVideoDecoderFactory implements VideoDecoderFactory {

    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
    }
}
