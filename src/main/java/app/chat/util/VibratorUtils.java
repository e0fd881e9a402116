/*
 * Drives the device vibrator through one static Vibrator fetched when the class loads. Each
 * vibrate helper routes to vibratePattern. On hardware without a vibrator that method does
 * nothing. Otherwise it plays a waveform, and from API 26 on it attaches alarm-usage audio
 * attributes.
 */
package app.chat.util;

import android.app.Service;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import app.swipeback.AppContext;

public class VibratorUtils {

    //震动器
    public static Vibrator vibrator;

    static {
        // AppContext must already hold a context when this class is first used. Otherwise the
        // class fails to initialize.
        vibrator = (Vibrator) AppContext.getContext().getSystemService(Service.VIBRATOR_SERVICE);
    }

    /**
     * 震动指定的毫秒数
     *
     * @param milliseconds 震动时长（毫秒）
     */
    public static void vibrate(long milliseconds) {
        // Zero wait, then a single on-segment. For example, vibrateShort gives {0, 500}.
        long[] pattern = {0, milliseconds};
        int repeat = -1; // 不重复
        vibratePattern(pattern, repeat);
    }

    public static void cancelVibration() {
        if (vibrator.hasVibrator()) {
            vibrator.cancel();
        }
    }

    public static void vibrateShort(){
        vibrate(500);
    }

    /**
     * 按节奏震动一次，不重复
     */
    public static void vibrateLongPattern() {
        // The pattern alternates off and on: wait 0, buzz 300, pause 300, buzz 200, for 800 ms in
        // all.
        long[] pattern = {0, 300, 300, 200};
        int repeat = -1;
        vibratePattern(pattern, repeat);
    }

    /**
     * 按节奏震动，从下标1开始重复
     */
    public static void vibrateRepeatingPattern() {
        long[] pattern = {0, 300, 300, 200};
        // Repeat index 1 loops from the first 300 ms buzz until cancelVibration stops it.
        int repeat = 1;
        vibratePattern(pattern, repeat);
    }

    /**
     * @param pattern 等待与震动交替的时长（毫秒）
     * @param repeat  从第index个开始循环震动, -1表示不循环
     * {@link Vibrator#cancel()} 停止震动
     */
    public static void vibratePattern(long[] pattern, int repeat) {
        if (vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                VibrationEffect effect;
                effect = VibrationEffect.createWaveform(pattern, repeat);

                AudioAttributes attributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .build();

                vibrator.vibrate(effect, attributes);
            } else {
                // Before API 26, the older overload takes the same pattern and repeat index.
                vibrator.vibrate(pattern, repeat);
            }
        }
    }
}
