// Stand-in for the Agora RTC SDK (io.agora.rtc.video.AgoraVideoFrame): a video frame pushed to the engine.
package io.agora.rtc.video;

public class AgoraVideoFrame {

    public int format;
    public long timeStamp;
    public int stride;
    public int height;
    public byte[] buf;
}
