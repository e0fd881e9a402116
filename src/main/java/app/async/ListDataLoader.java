package app.async;

import android.content.Context;

import com.gartetor.to.TMsgList;
import com.google.gson.reflect.TypeToken;

import org.apache.http.NameValuePair;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.base2.task.TaskHandle;
import app.imaging.GsonProvider;
import app.net.http.HttpHelper;
import okhttp3.Interceptor;

/**
 * Posts form fields to a list endpoint on a background thread and parses the answer as a
 * TMsgList of T.
 */
public class ListDataLoader<T> {
    public Context context;
    public String url;
    public List<? extends NameValuePair> params;
    public Class<T> itemClass;
    public Interceptor interceptor;

    public ListDataLoader(Context context, String url, List<? extends NameValuePair> params, Class<T> itemClass,
                          Interceptor interceptor) {
        this.context = context.getApplicationContext();
        this.url = url;
        this.params = params;
        this.itemClass = itemClass;
        this.interceptor = interceptor;
    }

    /**
     * The callback gets the parsed TMsgList on the main thread, or the error of the request.
     */
    public TaskHandle<TMsgList<T>> load(TaskCallback<TMsgList<T>> callback) {
        return TaskExecutor.getInstance().submit(new BackgroundTask<TMsgList<T>>() {
            @Override
            public TMsgList<T> doInBackground() throws Exception {
                Map<String, String> fields = new LinkedHashMap<>();
                if (params != null) {
                    for (NameValuePair pair : params) {
                        fields.put(pair.getName(), pair.getValue());
                    }
                }
                String text = HttpHelper.postFields(url, fields, interceptor);
                return GsonProvider.getGson().fromJson(text,
                        TypeToken.getParameterized(TMsgList.class, itemClass).getType());
            }
        }).start(callback);
    }
}
