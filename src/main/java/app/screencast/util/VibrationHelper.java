package app.screencast.util;

import android.content.Context;
import android.os.Vibrator;

/**
 * Short vibration as touch feedback on the screencast controls.
 */
public class VibrationHelper {

    public static void vibrate(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(milliseconds);
        }
    }
}
