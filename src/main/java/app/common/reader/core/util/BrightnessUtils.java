package app.common.reader.core.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * The brightness of the reader's window.
 */
public class BrightnessUtils {

    /**
     * Sets the window brightness, from 0 (darkest) to 1 (brightest); values outside are clamped.
     */
    public static void setBrightness(Activity activity, float brightness) {
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.screenBrightness = Math.max(0.01f, Math.min(1f, brightness));
        activity.getWindow().setAttributes(attributes);
    }
}
