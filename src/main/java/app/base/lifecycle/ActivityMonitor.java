package app.base.lifecycle;

import android.app.Activity;
import android.os.Bundle;

import app.list.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Watches the soft keyboard of every activity of the app and tells the registered listeners when
 * it opens or closes in any of them. Activities are watched from their creation; the one on
 * screen when the monitor starts is watched at once.
 */
public class ActivityMonitor {

    private static ActivityMonitor instance;

    public final List<KeyboardUtils.FullScreenListener> listeners = new ArrayList<>();
    public final WeakHashMap<Activity, Boolean> watched = new WeakHashMap<>();

    public final KeyboardUtils.FullScreenListener dispatcher = new KeyboardUtils.FullScreenListener() {
        @Override
        public boolean onKeyboardChanged(Activity activity, boolean shown, int height) {
            List<KeyboardUtils.FullScreenListener> copy;
            synchronized (listeners) {
                copy = new ArrayList<>(listeners);
            }
            for (KeyboardUtils.FullScreenListener listener : copy) {
                listener.onKeyboardChanged(activity, shown, height);
            }
            return false;
        }
    };

    public static synchronized ActivityMonitor getInstance() {
        if (instance == null) {
            instance = new ActivityMonitor();
            instance.start();
        }
        return instance;
    }

    private void start() {
        AppLifecycleManager manager = AppLifecycleManager.getInstance();
        manager.addActivityListener(new ActivityStateListener() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                watch(activity);
            }
        });
        Activity current = manager.getCurrentActivity();
        if (current != null) {
            watch(current);
        }
    }

    private synchronized void watch(Activity activity) {
        if (watched.containsKey(activity)) {
            return;
        }
        watched.put(activity, Boolean.TRUE);
        KeyboardUtils.addKeyboardListener(activity, dispatcher);
    }

    public void addListener(KeyboardUtils.FullScreenListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(KeyboardUtils.FullScreenListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
}
