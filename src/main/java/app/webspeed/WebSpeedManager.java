package app.webspeed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.WeakReference;

/**
 * The speed-class (速课) web page shown over a live: while it is open its activity is attached
 * here; when it closes, the address it was showing is saved so the voice live screen can open it
 * again. An empty address means there is nothing to go back to.
 */
public class WebSpeedManager {

    public static final String PREFS_NAME = "web_speed_class";
    public static final String KEY_URL = "speed_class_url";

    private static WebSpeedManager instance;

    public WeakReference<Activity> activityRef;

    public static synchronized WebSpeedManager getInstance() {
        if (instance == null) {
            instance = new WebSpeedManager();
        }
        return instance;
    }

    /**
     * The activity of the open speed-class page; null once the page is closed.
     */
    public void setActivity(Activity activity) {
        activityRef = activity == null ? null : new WeakReference<>(activity);
    }

    public Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    /**
     * True while the speed-class page is open.
     */
    public boolean isAvailable(Context context) {
        Activity activity = getActivity();
        return activity != null && !activity.isFinishing();
    }

    public void saveSpeedClass(Context context, String url) {
        preferences(context).edit().putString(KEY_URL, url == null ? "" : url).apply();
    }

    /**
     * The address of the speed-class page last closed; empty when there is none.
     */
    public String getUrl(Context context) {
        return preferences(context).getString(KEY_URL, "");
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
