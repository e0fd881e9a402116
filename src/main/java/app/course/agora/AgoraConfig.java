/*
 * Holds process-wide constants and switches for the audio and video session: key names, an asset
 * path, beauty levels and mode numbers. The static initializer reads the SDK version once and
 * builds one shared BeautyOptions from the level constants. Both stay fixed after class loading,
 * while the three enable flags remain writable.
 */
package app.course.agora;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.BeautyOptions;

public class AgoraConfig {

    public static final String channelKey = "channel";
    public static final String uidKey = "uid";
    public static final String widthKey = "width";
    public static final String heightKey = "height";
    public static final String frameRateKey = "frame_rate";
    public static final String bitRateKey = "bit_rate";
    public static final String orientationModeKey = "orientation_mode";
    public static final String appIdKey = "app_id";
    public static final String accessTokenKey = "access_token";
    public static final String mp3AssetPath = "/assets/qt.mp3";

    public static final int defaultContrastLevel = 1;
    public static final float lighteningLevel = 0.7F;
    public static final float smoothnessLevel = 0.5F;
    public static final float rednessLevel = 0.1F;
    public static final float sharpnessLevel = 0.3F;

    public static final float defaultLevelOne = 1.0F;
    public static final float defaultLevelTwo = 1.0F;
    public static final float defaultLevelThree = 1.0F;

    public static final int modeFirst = 1;
    public static final int modeSecond = 2;
    public static final int modeThird = 3;

    public static final String sdkVersion;

    /**
     * Mutable static switches; a write here is visible to all code that reads them.
     */
    public static boolean enableAudio = true;
    public static boolean enableVideo = true;
    public static boolean enableBeauty = true;

    public static final BeautyOptions beautyOptions;

    static {
        String tmp;
        // Catching Throwable also covers Errors such as a failed native library link, so class
        // initialization still finishes, using the fallback text instead of failing.
        try {
            tmp = RtcEngine.getSdkVersion();
        } catch (Throwable e) {
            tmp = "undefined";
        }

        sdkVersion = tmp;
        beautyOptions = new BeautyOptions(modeFirst, lighteningLevel, smoothnessLevel, rednessLevel, sharpnessLevel);
    }

}
