package app.main.mobile.theme;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.common.util.ResourceUrlResolver;

/**
 * The app's theme mode (0 day, 1 night) and the screens to refresh when it changes. Colours and
 * drawables are resolved for the current mode through {@link ResourceUrlResolver}: in night mode
 * a resource of the same name with the "_night" suffix is used when the app has one.
 */
public class ActivityResumeRegistry {

    /**
     * A screen that re-applies its theme colours when asked.
     */
    public interface DynamicEventListener {
        void onRefreshRequested();
    }

    private static volatile int themeMode = ResourceUrlResolver.MODE_DAY;
    private static final List<DynamicEventListener> listeners = new ArrayList<>();

    public static int getThemeMode() {
        return themeMode;
    }

    public static void register(DynamicEventListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public static void unregister(DynamicEventListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * The mode a SearchBar takes (setMode / applyTheme).
     */
    public static int getSearchBarMode() {
        return themeMode;
    }

    public static int getThemeStyle() {
        return themeMode;
    }

    /**
     * The colour value of colorRes in the current mode.
     */
    public static int getColor(Context context, int colorRes) {
        return ResourceUrlResolver.getColor(context, colorRes, themeMode);
    }

    public static int getThemeColor(Context context, int colorRes) {
        return getColor(context, colorRes);
    }

    public static int getTextColor(Context context, int colorRes) {
        return getColor(context, colorRes);
    }

    public static int getColorValue(Context context, int colorRes) {
        return getColor(context, colorRes);
    }

    public static int resolveColor(Context context, int colorRes) {
        return getColor(context, colorRes);
    }

    /**
     * The id of the resource (drawable or colour) to use for resId in the current mode.
     */
    public static int getResourceId(Context context, int resId) {
        return ResourceUrlResolver.getDrawableId(context, resId, themeMode);
    }

    public static int getResId(Context context, int resId) {
        return getResourceId(context, resId);
    }

    public static int getThemeResId(Context context, int resId) {
        return getResourceId(context, resId);
    }

    public static int getBackgroundResource(Context context, int resId) {
        return getResourceId(context, resId);
    }

    public static int getDrawableRes(Context context, int resId) {
        return getResourceId(context, resId);
    }

    public static int getDrawable(Context context, int resId) {
        return getResourceId(context, resId);
    }

    public static int resolveResource(Context context, int resId) {
        return getResourceId(context, resId);
    }

    public static int resolveDrawable(Context context, int resId) {
        return getResourceId(context, resId);
    }
}
