package app.course.create;

import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.flower.SubFlowerData;
import com.gartetor.to.TMsgList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiUrls;
import app.launch.ResourceParser;
import app.util2.HttpUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The contents of another user's shelf folders, read from the server, and the subscription and
 * praise counts of their rows. Keeps how many rows each loaded folder holds.
 */
public class FlowerManager {

    private static FlowerManager instance;

    private final Map<Long, Integer> counts = new ConcurrentHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface ResourcesCallback {
        void onLoaded(TMsgList<Resource> resources);
    }

    public interface FlowersCallback {
        void onLoaded(List<SubFlowerData> flowers);
    }

    public static synchronized FlowerManager getInstance() {
        if (instance == null) {
            instance = new FlowerManager();
        }
        return instance;
    }

    /**
     * Reads the rows of each folder on a background thread; the callback gets them all on the main
     * thread, with result 0 when a folder couldn't be read.
     */
    public void loadResources(final ResourcesCallback callback, final long[] cfids) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final TMsgList<Resource> list = new TMsgList<>();
                List<Resource> rows = new ArrayList<>();
                int result = 1;
                for (long cfid : cfids) {
                    try {
                        JSONObject json = new JSONObject(HttpUtils2.get(ApiUrls.getSourcesUrl(cfid)));
                        if (json.optInt("result") != 1) {
                            result = 0;
                            continue;
                        }
                        JSONArray array = json.optJSONArray("msg");
                        int count = 0;
                        for (int i = 0; array != null && i < array.length(); i++) {
                            Resource resource = ResourceParser.parse(array.getJSONObject(i));
                            resource.setCfid(cfid);
                            rows.add(resource);
                            count++;
                        }
                        counts.put(cfid, count);
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = 0;
                    }
                }
                list.setResult(result);
                list.setMsg(rows);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(list);
                    }
                });
            }
        }).start();
    }

    /**
     * How many rows the folder held when it was last loaded; 0 when it wasn't.
     */
    public int getResourceCount(long folderId) {
        Integer count = counts.get(folderId);
        return count == null ? 0 : count;
    }

    /**
     * The subscription and praise counts of each row, in the rows' order.
     */
    public void loadFlowers(List<Resource> resources, FlowersCallback callback) {
        List<SubFlowerData> flowers = new ArrayList<>();
        for (Resource resource : resources) {
            SubFlowerData flower = new SubFlowerData();
            flower.setSubCount(resource.getSubscriberCnt());
            flower.setPraiseCount(resource.getPraiseCnt());
            flowers.add(flower);
        }
        callback.onLoaded(flowers);
    }
}
