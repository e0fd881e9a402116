package app.common.reader.core.util;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Shows and hides the reader's top and bottom bars together; while they are hidden the window is
 * full screen.
 */
public class BarController {

    private final Activity activity;
    private final View topBar;
    private final View bottomBar;

    public BarController(Activity activity, View topBar, View bottomBar) {
        this.activity = activity;
        this.topBar = topBar;
        this.bottomBar = bottomBar;
    }

    public boolean isShowing() {
        return topBar.getVisibility() == View.VISIBLE;
    }

    public void showBars() {
        topBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void hideBars() {
        topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void toggleBars() {
        if (isShowing()) {
            hideBars();
        } else {
            showBars();
        }
    }
}
