package app.flower.cache;

import com.elnoren.mobile.resource.flower.UserFlower;

import app.contacts.FlowerKey;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide cache of the flower counts already loaded, so lists shown again need not ask the
 * server for the same users.
 */
public class FlowerManager {

    private static final FlowerManager instance = new FlowerManager();

    private final Map<FlowerKey, UserFlower> flowers = new ConcurrentHashMap<>();

    public static FlowerManager getInstance() {
        return instance;
    }

    /**
     * @return the cached flowers of the user, or null when not loaded yet
     */
    public UserFlower getFlower(FlowerKey key) {
        return flowers.get(key);
    }

    public void putFlower(FlowerKey key, UserFlower flower) {
        if (key != null && flower != null) {
            flowers.put(key, flower);
        }
    }
}
