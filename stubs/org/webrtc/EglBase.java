// Stand-in for the WebRTC Android library (org.webrtc.EglBase): an EGL context shared by renderers. No GL rendering is
// done here, so the context holds nothing.
package org.webrtc;

public interface EglBase {

    interface Context {
    }

    static EglBase create() {
        final Context context = new Context() {
        };
        return new EglBase() {
            @Override
            public Context getEglBaseContext() {
                return context;
            }

            @Override
            public void release() {
            }
        };
    }

    Context getEglBaseContext();

    void release();
}
