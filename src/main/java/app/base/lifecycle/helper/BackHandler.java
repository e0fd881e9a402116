package app.base.lifecycle.helper;

import android.app.Activity;
import android.content.Intent;

import java.lang.ref.WeakReference;

/**
 * Leaving a screen that is the root of its task (opened from a link or a notification) would
 * leave the app; this opens the app's launch screen instead, once, and then closes the screen.
 */
public class BackHandler {

    public WeakReference<Activity> activityRef;
    public boolean handled;

    public BackHandler(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public boolean canHandle() {
        Activity activity = activityRef == null ? null : activityRef.get();
        return !handled && activity != null && activity.isTaskRoot();
    }

    public void handle() {
        Activity activity = activityRef == null ? null : activityRef.get();
        if (activity == null) {
            return;
        }
        handled = true;
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            activity.startActivity(intent);
        }
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    public void release() {
        if (activityRef != null) {
            activityRef.clear();
        }
    }
}
