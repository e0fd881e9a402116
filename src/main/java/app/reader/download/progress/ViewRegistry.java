package app.reader.download.progress;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the object that shows a book's download progress, keyed by the book's ssid, so a list
 * row can find the running task of its book.
 */
public class ViewRegistry {

    public static final Map<String, Object> registry = new HashMap<>();

    public static synchronized void register(String key, Object value) {
        registry.put(key, value);
    }

    public static synchronized void unregister(String key) {
        registry.remove(key);
    }

    public static synchronized boolean contains(String key) {
        return registry.containsKey(key);
    }

    public static synchronized Object get(String key) {
        return registry.get(key);
    }
}
