package app.swipeback;

import android.content.Context;

import java.io.File;

import app.base.lifecycle.AppLifecycleManager;

/**
 * The application context for code that has no context of its own: the Application that
 * AppLifecycleManager was installed with.
 */
public class AppContext {

    public static Context getContext() {
        return AppLifecycleManager.getInstance().getApplication();
    }

    public static Context get() {
        return getContext();
    }

    public static Context getInstance() {
        return getContext();
    }

    public static Context getAppContext() {
        return getContext();
    }

    public static String getString(int resId) {
        return getContext().getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return getContext().getString(resId, formatArgs);
    }

    public static String getPackageName() {
        return getContext().getPackageName();
    }

    public static File getFilesDir() {
        return getContext().getFilesDir();
    }
}
