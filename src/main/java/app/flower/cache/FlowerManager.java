package app.flower.cache;

import android.content.Context;

import com.elnoren.mobile.resource.flower.RatioData;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.resource.flower.UserFlowerData;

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

    /**
     * Drops every cached flower, so the next lists load them again.
     */
    public void release() {
        flowers.clear();
    }

    /**
     * One petal per count of the data, each with its share of the sum of all counts (0 when the
     * sum is 0). A null data gives no petals.
     */
    public RatioData[] getRatios(Context context, UserFlowerData data) {
        if (data == null) {
            return new RatioData[0];
        }
        String[] names = {"访问量", "订阅", "阅读时长", "笔记话题", "专题订阅", "笔记", "关注", "专题", "圈子"};
        int[] values = {data.getPv(), data.getSubCount(), data.getReadDuration(), data.getNote_topic_count(),
                data.getMySpecialsSubCount(), data.getNoteCount(), data.getFolowCount(), data.getMySpecialCount(),
                data.getCircleCount()};
        int total = 0;
        for (int value : values) {
            total += value;
        }
        RatioData[] ratios = new RatioData[values.length];
        for (int i = 0; i < values.length; i++) {
            ratios[i] = new RatioData(names[i], values[i], total == 0 ? 0f : (float) values[i] / total);
        }
        return ratios;
    }
}
