// Stand-in for the Agora RTC SDK (io.agora.rtc.RtcEngine). The engine's native library is not here:
// create() fails with an exception, which the callers handle, so no engine object ever exists.
package io.agora.rtc;

import android.content.Context;

import io.agora.rtc.models.ChannelMediaOptions;
import io.agora.rtc.video.AgoraVideoFrame;
import io.agora.rtc.video.VideoEncoderConfiguration;

public abstract class RtcEngine {

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler)
            throws Exception {
        throw new Exception("Agora RTC engine not available");
    }

    public static synchronized void destroy() {
    }

    public static String getSdkVersion() {
        throw new UnsatisfiedLinkError("Agora RTC engine not available");
    }

    public abstract int setChannelProfile(int profile);

    public abstract int setClientRole(int role);

    public abstract int enableVideo();

    public abstract int setAudioProfile(int profile, int scenario);

    public abstract int setExternalAudioSource(boolean enabled, int sampleRate, int channels);

    public abstract int setExternalAudioSourceVolume(int sourcePos, int volume);

    public abstract void setExternalVideoSource(boolean enable, boolean useTexture, boolean pushMode);

    public abstract int setVideoEncoderConfiguration(VideoEncoderConfiguration config);

    public abstract int joinChannel(String token, String channelName, String optionalInfo, int optionalUid);

    public abstract int joinChannel(String token, String channelName, String optionalInfo, int optionalUid,
                                    ChannelMediaOptions options);

    public abstract int leaveChannel();

    public abstract void removeHandler(IRtcEngineEventHandler handler);

    public abstract int pushExternalAudioFrame(byte[] data, long timestamp, int sampleRate, int channels,
                                               int bytesPerSample, int sourcePos);

    public abstract boolean pushExternalVideoFrame(AgoraVideoFrame frame);
}
