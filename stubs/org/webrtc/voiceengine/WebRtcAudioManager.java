// Stand-in for the WebRTC Android library (org.webrtc.voiceengine.WebRtcAudioManager): audio settings of the legacy voice engine.
package org.webrtc.voiceengine;

public class WebRtcAudioManager {

    private static boolean blacklistDeviceForOpenSLESUsage;

    public static synchronized void setBlacklistDeviceForOpenSLESUsage(boolean enable) {
        blacklistDeviceForOpenSLESUsage = enable;
    }
}
