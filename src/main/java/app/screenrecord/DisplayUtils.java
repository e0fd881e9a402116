/*
 * Reads the default display's pixel size and density from an Activity into static fields that the
 * getters return; the fields stay 0 until initScreenMetrics runs, which the recording manager
 * calls before asking for screen capture.
 */
package app.screenrecord;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;

// ==================== 屏幕工具 ====================

public class DisplayUtils {

    public static int screenWidth;
    public static int screenHeight;
    public static int screenDensity;

    public static void initScreenMetrics(Activity activity) {

        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // Width and height are capped separately, so a 1440x2560 screen is stored as 1080x1920 and
        // a 720x1280 one is kept as is.
        screenWidth = Math.min(metrics.widthPixels, 1080);
        screenHeight = Math.min(metrics.heightPixels, 1920);
        screenDensity = metrics.densityDpi;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenDensity() {
        return screenDensity;
    }

}
