package app.punch.quick;

import app.cache.store.Logger2;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Process-wide registry of named channels, reached through getInstance().
 */
public class LiveDataBus {

    private final Map<String, BusMutableLiveData<Object>> channels = new HashMap<>();
    public static final String TAG = LiveDataBus.class.getSimpleName();

    public static final String ACTION_SET_MANAGER = "set_manager";
    public static final String ACTION_UPDATE_WIFI = "update_punch_location_wifi";

    private static class InstanceHolder {
        private static final LiveDataBus instance = new LiveDataBus();
    }

    public static LiveDataBus getInstance() {
        return InstanceHolder.instance;
    }

    private LiveDataBus() {
    }


    /**
     * The first call for a key creates the channel. Later calls get the same instance whatever
     * type is passed, so the cast is unchecked and each key must keep one value type.
     */
    public synchronized <T> BusMutableLiveData<T> getOrCreateChannel(String key, Class<T> type) {
        if (!channels.containsKey(key)) {
            channels.put(key, new BusMutableLiveData<>());
        }
        return (BusMutableLiveData<T>) channels.get(key);
    }


    /**
     * Logs every channel, then drops them all. A key requested after this gets a new channel with
     * no earlier value or observers.
     */
    public void logAndClear() {
        Set<Map.Entry<String, BusMutableLiveData<Object>>> entries = channels.entrySet();
        for (Map.Entry<String, BusMutableLiveData<Object>> entry : entries) {
            Logger2.getLogger().info(TAG, "key= " + entry.getKey() + " value= " + entry.getValue());

        }
        channels.clear();
    }

    public <T> BusMutableLiveData<T> get(String key, Class<T> type) {
        return getOrCreateChannel(key, type);
    }

    public <T> BusMutableLiveData<T> with(String key, Class<T> type) {
        return getOrCreateChannel(key, type);
    }

    public BusMutableLiveData<Object> getChannel(String key) {
        return getOrCreateChannel(key, Object.class);
    }
}
