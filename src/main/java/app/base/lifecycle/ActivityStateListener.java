package app.base.lifecycle;

import android.app.Activity;
import android.os.Bundle;

/**
 * Told by AppLifecycleManager about each activity's lifecycle and about the app going to the
 * background or coming back. Every callback does nothing by default, so implementers override
 * only the ones they need.
 */
public interface ActivityStateListener {

    default void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    default void onActivityStarted(Activity activity) {
    }

    default void onActivityResumed(Activity activity) {
    }

    default void onActivityPaused(Activity activity) {
    }

    default void onActivityStopped(Activity activity) {
    }

    default void onActivityDestroyed(Activity activity) {
    }

    /**
     * The top activity changed.
     */
    default void onActivityChanged(Activity activity) {
    }

    default void onAppForeground(Activity activity) {
    }

    default void onAppBackground(Activity activity) {
    }
}
