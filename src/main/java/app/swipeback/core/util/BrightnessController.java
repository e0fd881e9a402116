package app.swipeback.core.util;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Reads the system screen brightness and sets the brightness of one screen's window.
 */
public class BrightnessController {

    private static final int DEFAULT_SYSTEM_BRIGHTNESS = 255;

    private static BrightnessController instance;

    public final Context context;

    private BrightnessController(Context context) {
        this.context = context;
    }

    public static synchronized BrightnessController getInstance(Context context) {
        if (instance == null) {
            instance = new BrightnessController(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The system brightness on its 0..255 scale; full brightness when the setting can't be read.
     */
    public int getSystemBrightness() {
        try {
            return Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return DEFAULT_SYSTEM_BRIGHTNESS;
        }
    }

    /**
     * Sets the window brightness of activity, a 0..1 fraction; BRIGHTNESS_OVERRIDE_NONE gives the
     * window back the system brightness.
     */
    public static void setBrightness(Activity activity, float brightness) {
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.screenBrightness = brightness;
        activity.getWindow().setAttributes(attributes);
    }

    public static void setWindowBrightness(Activity activity, float brightness) {
        setBrightness(activity, brightness);
    }
}
