package app.download.loader;

import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.downloadspecial.bean.ChildrenBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads the chapter tree of a special package. The answer is a JSON object with "result" (1 is
 * success, otherwise "msg" says why), "type" and the chapters in "data". The callback runs on the
 * main thread.
 */
public class ChapterLoader {

    public interface ChapterLoadCallback {
        void start();

        void success(ArrayList<ChildrenBean> chapters, String type);

        void error(String message);
    }

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String url;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ChapterLoadCallback callback;

    public ChapterLoader(String url) {
        this.url = url;
    }

    public void setCallback(ChapterLoadCallback callback) {
        this.callback = callback;
    }

    public void load() {
        if (callback != null) {
            callback.start();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Request request = new Request.Builder().url(url).build();
                    Response response = CLIENT.newCall(request).execute();
                    String body = response.body() != null ? response.body().string() : "";
                    response.close();
                    if (!response.isSuccessful()) {
                        postError("网络请求失败(" + response.code() + ")");
                        return;
                    }
                    JSONObject json = new JSONObject(body);
                    if (json.optInt("result") != 1) {
                        postError(json.optString("msg", "加载章节失败"));
                        return;
                    }
                    JSONArray data = json.optJSONArray("data");
                    final ArrayList<ChildrenBean> chapters = data == null ? new ArrayList<ChildrenBean>()
                            : new Gson().<ArrayList<ChildrenBean>>fromJson(data.toString(),
                            new TypeToken<ArrayList<ChildrenBean>>() {
                            }.getType());
                    final String type = json.optString("type");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.success(chapters, type);
                            }
                        }
                    });
                } catch (IOException | org.json.JSONException | RuntimeException e) {
                    e.printStackTrace();
                    postError("加载章节失败");
                }
            }
        }).start();
    }

    private void postError(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.error(message);
                }
            }
        });
    }
}
