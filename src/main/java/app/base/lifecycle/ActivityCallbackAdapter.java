package app.base.lifecycle;

import android.app.Activity;
import android.os.Bundle;

/**
 * An ActivityStateListener whose callbacks do nothing, for listeners that need only a few.
 */
public class ActivityCallbackAdapter implements ActivityStateListener {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityChanged(Activity activity) {
    }

    @Override
    public void onAppForeground(Activity activity) {
    }

    @Override
    public void onAppBackground(Activity activity) {
    }
}
