package app.swipeback.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.WindowManager;

/**
 * The screen brightness the user chose in the settings, kept as a 0..1 fraction. With nothing
 * saved the reading is WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE (-1), and screens keep
 * the system brightness.
 */
public class ScreenBrightnessReader {

    private static final String PREFS_NAME = "screen_brightness";
    private static final String KEY_BRIGHTNESS = "brightness";

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static float getBrightness(Context context) {
        return getPreferences(context).getFloat(KEY_BRIGHTNESS,
                WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }

    public static float getSavedBrightness(Context context) {
        return getBrightness(context);
    }

    public static void saveBrightness(Context context, float brightness) {
        getPreferences(context).edit().putFloat(KEY_BRIGHTNESS, brightness).apply();
    }
}
