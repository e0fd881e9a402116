package app.live.push;

/**
 * What this device is pushing right now, for the features that would fight over the camera and
 * microphone: a video live (live push, exam proctoring) and a voice live stream.
 */
public class DeviceUtils {
    private static volatile boolean living;
    private static volatile boolean streaming;

    /**
     * A video live is being pushed.
     */
    public static boolean isLiving() {
        return living;
    }

    public static void setLiving(boolean isLiving) {
        living = isLiving;
    }

    /**
     * A voice live is being streamed.
     */
    public static boolean isVoiceLiving() {
        return streaming;
    }

    public static void setStreaming(boolean isStreaming) {
        streaming = isStreaming;
    }

    /**
     * Any live, video or voice, is being pushed.
     */
    public static boolean isPushing() {
        return living || streaming;
    }
}
