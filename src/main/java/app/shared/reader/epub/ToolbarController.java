package app.shared.reader.epub;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.elnoren.reader.epub.BottomBar;

import app.shared.reader.util.ScreenUtils;

/**
 * Shows and hides the epub reader's top and bottom bars together. Shown bars hide again by
 * themselves after AUTO_HIDE_DELAY unless cancelHide is called; the status bar icons are dark
 * unless the night checker says the night style is on.
 */
public class ToolbarController {

    public static final long AUTO_HIDE_DELAY = 5000L;

    public interface NightModeChecker {
        boolean isNightMode();
    }

    private final Activity activity;
    private final View topBar;
    private final BottomBar bottomBar;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private NightModeChecker nightModeChecker;

    private final Runnable autoHide = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public ToolbarController(Activity activity, View topBar, BottomBar bottomBar) {
        this.activity = activity;
        this.topBar = topBar;
        this.bottomBar = bottomBar;
    }

    public void setNightModeChecker(NightModeChecker nightModeChecker) {
        this.nightModeChecker = nightModeChecker;
    }

    public boolean isShowing() {
        return topBar.getVisibility() == View.VISIBLE;
    }

    public void show() {
        topBar.setVisibility(View.VISIBLE);
        bottomBar.show();
        boolean night = nightModeChecker != null && nightModeChecker.isNightMode();
        ScreenUtils.setLightStatusBar(activity, !night);
        handler.removeCallbacks(autoHide);
        handler.postDelayed(autoHide, AUTO_HIDE_DELAY);
    }

    public void hide() {
        handler.removeCallbacks(autoHide);
        topBar.setVisibility(View.GONE);
        bottomBar.hide();
    }

    public void toggle() {
        if (isShowing()) {
            hide();
        } else {
            show();
        }
    }

    /**
     * The user is working with the bars: they stay until hidden.
     */
    public void cancelHide() {
        handler.removeCallbacks(autoHide);
    }
}
