package app.common.reader.utils;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/**
 * The display cutout (notch) of the reader's screen.
 */
public class ScreenUtils {

    /**
     * True where the system reports display cutouts.
     */
    public static boolean isNotchSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * True when the activity's window shows a cutout; before the window is attached there is
     * none to see. portrait is kept for callers that ask about the portrait layout.
     */
    public static boolean hasNotch(Activity activity, boolean portrait) {
        return getNotchHeight(activity) > 0;
    }

    /**
     * The height of the cutout at the top of the window, 0 for none.
     */
    public static int getNotchHeight(Activity activity) {
        if (!isNotchSupported()) {
            return 0;
        }
        View decorView = activity.getWindow().getDecorView();
        WindowInsets insets = decorView.getRootWindowInsets();
        if (insets == null) {
            return 0;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }
}
