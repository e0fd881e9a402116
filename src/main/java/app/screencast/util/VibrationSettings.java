package app.screencast.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;

/**
 * Whether the screencast controls vibrate on touch: on unless switched off, and only on a device
 * that can vibrate.
 */
public class VibrationSettings {

    public static final String PREFS_NAME = "screencast_settings";
    public static final String KEY_VIBRATE = "vibrate_effect";

    public static boolean isVibrateEnabled(Context context) {
        Vibrator vibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return false;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(KEY_VIBRATE, true);
    }
}
