package app.main.mobile.offline.queue;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 离线下载队列：记下已加入下载的专题或书 (id、附带的数据和类型)，删除书或专题时一并移除。
 * 队列保存在 SharedPreferences 中，进程重启后仍在。
 */
public class DownloadQueue {

    public static final String PREFS_NAME = "offline_download_queue";

    private static DownloadQueue instance;

    private final SharedPreferences prefs;

    private DownloadQueue(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized DownloadQueue getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadQueue(context);
        }
        return instance;
    }

    /**
     * 加入队列；同一 id 再次加入时覆盖原来的记录
     *
     * @param id   专题或书的 id
     * @param data 附带的数据，可为 null
     * @param type 类型 (1 为专题)
     */
    public void add(String id, String data, int type) {
        if (id == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("data", data);
            json.put("type", type);
            json.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        prefs.edit().putString(id, json.toString()).apply();
    }

    public void delete(String id) {
        if (id == null) {
            return;
        }
        prefs.edit().remove(id).apply();
    }
}
