package app.popup2;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory hand-over of objects between screens: a screen puts a large object under a key
 * before it starts the next screen, which reads and removes it. Nothing is written to disk, so
 * the values are lost when the process ends.
 */
public class CacheManager {

    private static final CacheManager INSTANCE = new CacheManager();

    private final Map<String, Object> values = new HashMap<>();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    /**
     * The value under key, or null.
     */
    public synchronized Object get(String key) {
        return values.get(key);
    }

    /**
     * Removes the key and returns its value, or null.
     */
    public synchronized Object remove(String key) {
        return values.remove(key);
    }

    public synchronized void clear() {
        values.clear();
    }
}
