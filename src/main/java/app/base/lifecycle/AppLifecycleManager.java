package app.base.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the stack of live activities of the app: the current one, whether the app is in the
 * foreground, the eye-protection state and the services to stop when the app exits. Installed
 * once by AppLifecycleManager.init(application) in the Application's onCreate.
 */
public class AppLifecycleManager implements Application.ActivityLifecycleCallbacks {

    private static volatile AppLifecycleManager instance;

    public Application application;
    public final List<Activity> activities = new ArrayList<>();
    public final List<ActivityStateListener> listeners = new ArrayList<>();
    public final Set<Class<? extends Service>> services = new LinkedHashSet<>();
    public Activity currentActivity;
    public int startedCount;
    public ProtectionChecker protectionChecker;
    public AppInitializer initializer;

    public static AppLifecycleManager getInstance() {
        if (instance == null) {
            synchronized (AppLifecycleManager.class) {
                if (instance == null) {
                    instance = new AppLifecycleManager();
                }
            }
        }
        return instance;
    }

    public static void init(Application application) {
        AppLifecycleManager manager = getInstance();
        if (manager.application == application) {
            return;
        }
        manager.application = application;
        application.registerActivityLifecycleCallbacks(manager);
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return application;
    }

    public void setInitializer(AppInitializer initializer) {
        this.initializer = initializer;
    }

    public void setProtectionChecker(ProtectionChecker checker) {
        this.protectionChecker = checker;
    }

    public boolean isProtectionActive() {
        return protectionChecker != null && protectionChecker.isProtectionNeeded();
    }

    public int getProtectionLevel() {
        return protectionChecker == null ? 0 : protectionChecker.getCheckCode();
    }

    /**
     * The eye-protection setting changed: every open screen applies it again.
     */
    public void notifyProtectionChanged() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity instanceof BaseActivity && !activity.isFinishing()) {
                ((BaseActivity) activity).setStatusBarColor();
            }
        }
    }

    public synchronized void addActivityListener(ActivityStateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeActivityListener(ActivityStateListener listener) {
        listeners.remove(listener);
    }

    private synchronized List<ActivityStateListener> copyListeners() {
        return new ArrayList<>(listeners);
    }

    /**
     * A service started by the app that must be stopped when the app exits.
     */
    public void addService(Class<? extends Service> service) {
        services.add(service);
    }

    public Activity getCurrentActivity() {
        return currentActivity != null ? currentActivity : getTopActivity();
    }

    public Activity getTopActivity() {
        synchronized (activities) {
            return activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }
    }

    /**
     * The activity opened just before the given one, or null.
     */
    public Activity getPreviousActivity(Activity activity) {
        synchronized (activities) {
            int index = activities.indexOf(activity);
            return index > 0 ? activities.get(index - 1) : null;
        }
    }

    /**
     * The newest live activity of the given class, or null.
     */
    public Activity findActivity(Class<? extends Activity> cls) {
        synchronized (activities) {
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity activity = activities.get(i);
                if (cls.isInstance(activity) && !activity.isFinishing()) {
                    return activity;
                }
            }
        }
        return null;
    }

    public boolean isInForeground() {
        return startedCount > 0;
    }

    public void finishAllActivities() {
        List<Activity> copy;
        synchronized (activities) {
            copy = new ArrayList<>(activities);
        }
        for (Activity activity : copy) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Closes every open screen of the class cls.
     */
    public void finishActivity(Class<? extends Activity> cls) {
        List<Activity> copy;
        synchronized (activities) {
            copy = new ArrayList<>(activities);
        }
        for (Activity activity : copy) {
            if (activity.getClass() == cls && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Closes every screen and forgets them (e.g. on logout).
     */
    public void clear() {
        finishAllActivities();
        synchronized (activities) {
            activities.clear();
        }
        currentActivity = null;
    }

    /**
     * Leaves the app: closes every screen, stops the services the app started and runs the exit
     * work set with setInitializer.
     */
    public void exitApp() {
        finishAllActivities();
        if (application != null) {
            for (Class<? extends Service> service : services) {
                application.stopService(new Intent(application, service));
            }
            if (initializer != null) {
                initializer.init(application);
            }
        }
        services.clear();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (activities) {
            activities.add(activity);
        }
        for (ActivityStateListener listener : copyListeners()) {
            listener.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        List<ActivityStateListener> copy = copyListeners();
        if (startedCount == 1) {
            for (ActivityStateListener listener : copy) {
                listener.onAppForeground(activity);
            }
        }
        for (ActivityStateListener listener : copy) {
            listener.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        boolean changed = currentActivity != activity;
        currentActivity = activity;
        for (ActivityStateListener listener : copyListeners()) {
            listener.onActivityResumed(activity);
            if (changed) {
                listener.onActivityChanged(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (ActivityStateListener listener : copyListeners()) {
            listener.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedCount > 0) {
            startedCount--;
        }
        List<ActivityStateListener> copy = copyListeners();
        for (ActivityStateListener listener : copy) {
            listener.onActivityStopped(activity);
        }
        if (startedCount == 0) {
            for (ActivityStateListener listener : copy) {
                listener.onAppBackground(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
        }
        if (currentActivity == activity) {
            currentActivity = null;
        }
        for (ActivityStateListener listener : copyListeners()) {
            listener.onActivityDestroyed(activity);
        }
    }
}
