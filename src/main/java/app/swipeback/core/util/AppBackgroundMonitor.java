package app.swipeback.core.util;

import android.content.Context;

/**
 * Counts the screens of the app that are started, so the app knows whether it runs in the
 * background: the screens report onActivityCreated, onActivityStarted and onActivityStopped.
 */
public class AppBackgroundMonitor {

    private static AppBackgroundMonitor instance;

    public final Context context;
    public int createdCount;
    public int startedCount;

    private AppBackgroundMonitor(Context context) {
        this.context = context;
    }

    public static synchronized AppBackgroundMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new AppBackgroundMonitor(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void onActivityCreated() {
        createdCount++;
    }

    public synchronized void onActivityStarted() {
        startedCount++;
    }

    public synchronized void onActivityStopped() {
        // A stop without a matching start (a screen created before the monitor) does not go
        // below zero.
        if (startedCount > 0) {
            startedCount--;
        }
    }

    /**
     * True when screens were created but none of them is started now.
     */
    public synchronized boolean isInBackground() {
        return createdCount > 0 && startedCount == 0;
    }
}
