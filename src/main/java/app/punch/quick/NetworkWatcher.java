package app.punch.quick;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * NetworkWatcher
 * 用于监控GPS状态变化
 */
public class NetworkWatcher {

    /**
     * Each registration is wrapped in its own single-entry map. A key registered with a different
     * listener adds another map, so one key can hold several listeners.
     */
    private Set<Map<String, NetworkChangeListener>> listeners = new HashSet<>();
    private LocationManager locationManager;

    private static class InstanceHolder {
        private static final NetworkWatcher instance = new NetworkWatcher();
    }

    public static NetworkWatcher getInstance() {
        return NetworkWatcher.InstanceHolder.instance;
    }

    private NetworkWatcher() {
    }

    public interface NetworkChangeListener {
        void networkChanged(boolean isOn);
    }


    /**
     * With a null Handler, onChange is not posted to a looper. Listeners run on the thread that
     * delivers the change. Nothing happens until registerGpsObserver has set locationManager.
     */
    private final ContentObserver gpsObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (locationManager != null) {
                boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                onGpsStateChanged(gpsEnabled);
            }
        }
    };

    /**
     * 注册监听器
     */
    public NetworkWatcher addListener(String key, NetworkChangeListener onChangeListener) {
        Map<String, NetworkChangeListener> map = new HashMap<>();
        if (!TextUtils.isEmpty(key) && onChangeListener != null) {
            map.put(key, onChangeListener);
            listeners.add(map);
        }
        return this;
    }


    private void onGpsStateChanged(boolean isEnabled) {
        for (Map<String, NetworkChangeListener> l : listeners) {
            Set<Map.Entry<String, NetworkChangeListener>> entries = l.entrySet();
            for (Map.Entry<String, NetworkChangeListener> entry : entries) {
                if (entry.getValue() != null) {
                    entry.getValue().networkChanged(isEnabled);
                }
            }
        }
    }


    /**
     * 注册GPS状态监听器
     */
    public void registerGpsObserver(Context context) {
        // Taken from the application context on the first call and kept, so the singleton holds no
        // Activity.
        if (locationManager == null) {
            locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
        try {
            ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
            // Watches the location_providers_allowed secure setting. A failed registration is only
            // printed.
            Uri uri = Settings.Secure.getUriFor("location_providers_allowed");
            contentResolver.registerContentObserver(uri, false, gpsObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 取消注册
     */
    public void removeListener(String key) {
        // Keys match case-insensitively. Matching entries are removed from their inner map, and
        // the emptied map stays in the set with nothing to notify.
        for (Map<String, NetworkChangeListener> l : listeners) {
            Set<String> iterator = l.keySet();
            for (Iterator<String> it = iterator.iterator(); it.hasNext(); ) {
                String entry = it.next();
                if (!TextUtils.isEmpty(entry) && entry.equalsIgnoreCase(key)) {
                    it.remove();
                }
            }
        }
    }


    /**
     * 注销
     */
    @Deprecated
    public void unregisterGpsObserver(Context context) {
        // Only the observer is removed; registered listeners remain.
        ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
        contentResolver.unregisterContentObserver(gpsObserver);
    }

    public NetworkWatcher register(String key, NetworkChangeListener onChangeListener) {
        return addListener(key, onChangeListener);
    }

    public void unregister(String key) {
        removeListener(key);
    }

    /**
     * Starts following the GPS switch for the registered listeners.
     */
    public void attach(Context context) {
        registerGpsObserver(context);
    }

    public void bind(Context context) {
        registerGpsObserver(context);
    }
}
