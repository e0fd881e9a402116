package app.core.base.lifecycle.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.core.base.lifecycle.helper.BackPressListener;
import app.core.base.lifecycle.swipe.SwipeEvent;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Status bar settings of one screen: whether the base screen colours its status bar (a screen
 * that draws its own turns this off) and whether the bar is light (dark icons) or dark (light
 * icons). One helper per activity, kept only while the activity lives.
 */
public class StatusBarHelper {

    public static final WeakHashMap<Activity, StatusBarHelper> helpers = new WeakHashMap<>();

    public final WeakReference<Activity> activityRef;
    public boolean enabled = true;
    public BackPressListener backPressListener;

    public StatusBarHelper(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * The helper of activity, created on first use.
     */
    public static synchronized StatusBarHelper from(Activity activity) {
        StatusBarHelper helper = helpers.get(activity);
        if (helper == null) {
            helper = new StatusBarHelper(activity);
            helpers.put(activity, helper);
        }
        return helper;
    }

    /**
     * The swipe-back event of activity whose screen edge was just touched.
     */
    public static SwipeEvent getSwipeEvent(Activity activity) {
        return new SwipeEvent(activity, SwipeEvent.STATE_EDGE_TOUCHED);
    }

    public static StatusBarHelper get(Activity activity) {
        return from(activity);
    }

    public static StatusBarHelper with(Activity activity) {
        return from(activity);
    }

    public static StatusBarHelper of(Activity activity) {
        return from(activity);
    }

    public static StatusBarHelper getInstance(Activity activity) {
        return from(activity);
    }

    /**
     * Asked before a swipe-back closes the screen; a screen whose listener intercepts the swipe is
     * not closed.
     */
    public StatusBarHelper setBackPressListener(BackPressListener listener) {
        this.backPressListener = listener;
        return this;
    }

    public BackPressListener getBackPressListener() {
        return backPressListener;
    }

    public StatusBarHelper setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /**
     * False once the screen has said it colours its status bar itself.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * A light status bar shows dark icons.
     */
    public StatusBarHelper setLightMode(boolean light) {
        applyLightStatusBar(light);
        return this;
    }

    /**
     * Same as setLightMode, named as the content screen finish screen calls it.
     */
    public StatusBarHelper setStatusBarLight(boolean light) {
        return setLightMode(light);
    }

    /**
     * Dark status bar font (icons) is a light status bar; false shows light icons.
     */
    public StatusBarHelper setStatusBarDarkFont(boolean darkFont) {
        return setLightMode(darkFont);
    }

    /**
     * A dark status bar shows light icons.
     */
    public StatusBarHelper setDarkMode(boolean dark) {
        applyLightStatusBar(!dark);
        return this;
    }

    /**
     * A transparent status bar lets the screen's content draw under it; false lays the content out
     * below the bar again.
     */
    public StatusBarHelper setTransparent(boolean transparent) {
        Activity activity = activityRef.get();
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return this;
        }
        Window window = activity.getWindow();
        View decor = window.getDecorView();
        int layoutFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        int flags = decor.getSystemUiVisibility();
        if (transparent) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            flags |= layoutFlags;
        } else {
            flags &= ~layoutFlags;
        }
        decor.setSystemUiVisibility(flags);
        return this;
    }

    /**
     * The same as {@link #setTransparent(boolean)}, under the name some screens use.
     */
    public StatusBarHelper setTranslucent(boolean translucent) {
        return setTransparent(translucent);
    }

    private void applyLightStatusBar(boolean light) {
        Activity activity = activityRef.get();
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Window window = activity.getWindow();
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
