package app.main.base.statusbar;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar of a window and picks dark or light icons for it.
 */
public class StatusBarUtil {

    /**
     * Sets the status bar colour.
     *
     * @param window         the screen's window
     * @param color          status bar colour
     * @param lightStatusBar true for a light bar with dark icons
     */
    public static void setStatusBarColor(Window window, int color, boolean lightStatusBar) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (lightStatusBar) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }

    /**
     * Sets the status bar colour darkened by the eye-protection level (its alpha is the
     * darkening, 0 to 255); the alpha of the colour is kept.
     */
    public static void setStatusBarColor(Window window, int protectionLevel, int color, boolean lightStatusBar) {
        int alpha = Color.alpha(protectionLevel);
        int darkened = Color.argb(Color.alpha(color),
                Color.red(color) * (255 - alpha) / 255,
                Color.green(color) * (255 - alpha) / 255,
                Color.blue(color) * (255 - alpha) / 255);
        setStatusBarColor(window, darkened, lightStatusBar);
    }

    /**
     * Makes the window fill the screen and draw the status bar background, for a full-screen
     * dialog whose status bar is coloured next.
     */
    public static void setupWindow(Window window) {
        if (window == null) {
            return;
        }
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }
}
