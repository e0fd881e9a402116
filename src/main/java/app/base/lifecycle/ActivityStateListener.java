package app.base.lifecycle;

import android.app.Activity;
import android.os.Bundle;

/**
 * Told by AppLifecycleManager about each activity's lifecycle and about the app going to the
 * background or coming back.
 */
public interface ActivityStateListener {

    void onActivityCreated(Activity activity, Bundle savedInstanceState);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivityDestroyed(Activity activity);

    /**
     * The top activity changed.
     */
    void onActivityChanged(Activity activity);

    void onAppForeground(Activity activity);

    void onAppBackground(Activity activity);
}
