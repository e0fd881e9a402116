package media.utils;

/**
 * 硬解码开关
 */
public class CodecSupport {

    public static boolean mediaCodecEnabled = false;

    public static boolean isMediaCodecEnabled() {
        return mediaCodecEnabled;
    }

    public static void enableMediaCodec(boolean enabled) {
        mediaCodecEnabled = enabled;
    }
}
