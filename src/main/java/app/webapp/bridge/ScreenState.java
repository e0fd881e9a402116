package app.webapp.bridge;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import app.base.lifecycle.AppLifecycleManager;

/**
 * The screen of the activity in front: whether its window is full screen, the screen height and
 * its content view, which the custom keyboard scrolls so the page's field stays visible.
 */
public class ScreenState {

    private static volatile ScreenState instance;

    public static ScreenState getInstance() {
        if (instance == null) {
            synchronized (ScreenState.class) {
                if (instance == null) {
                    instance = new ScreenState();
                }
            }
        }
        return instance;
    }

    /**
     * True when the front activity's window has FLAG_FULLSCREEN set.
     */
    public static boolean isFullScreen() {
        Activity activity = AppLifecycleManager.getInstance().getCurrentActivity();
        if (activity == null || activity.getWindow() == null) {
            return false;
        }
        int flags = activity.getWindow().getAttributes().flags;
        return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /**
     * The screen height in pixels without the system bars, or 0 when no activity is in front.
     */
    public static float getScreenHeight() {
        Activity activity = AppLifecycleManager.getInstance().getCurrentActivity();
        if (activity == null) {
            return 0;
        }
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The content view (android.R.id.content) of the activity in front.
     */
    public View getContentView() {
        Activity activity = AppLifecycleManager.getInstance().getCurrentActivity();
        if (activity == null) {
            return null;
        }
        return activity.findViewById(android.R.id.content);
    }
}
