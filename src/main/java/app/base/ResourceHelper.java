package app.base;

import app.swipeback.AppContext;

/**
 * Reads resources through the application context, for code that has no context of its own.
 */
public class ResourceHelper {

    public static String getString(int resId) {
        return AppContext.getContext().getString(resId);
    }
}
