package app.shared.base.common;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public class MainThread {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Runs the work after what the main thread is doing now, even when called on it.
     */
    public static void post(Runnable runnable) {
        HANDLER.post(runnable);
    }
}
