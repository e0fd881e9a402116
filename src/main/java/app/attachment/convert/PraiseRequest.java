package app.attachment.convert;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;

import com.elnoren.mobile.group.PraiseResult;
import com.gartetor.to.TData;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;

import app.base.task.ApiRequest;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.imaging.GsonProvider;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends a praise (like) or cancel-praise request: a GET of the given address whose answer is a
 * TData of PraiseResult. The callback runs on the main thread while its owner is alive.
 */
public class PraiseRequest {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public Context context;

    public PraiseRequest(Context context) {
        this.context = context;
    }

    public void execute(LifecycleOwner owner, final String url, TaskCallback<TData<PraiseResult>> callback) {
        TaskExecutor.getInstance().create(new BackgroundTask<TData<PraiseResult>>() {
            @Override
            public TData<PraiseResult> doInBackground() throws Exception {
                return load(url);
            }
        }).observe(owner, callback);
    }

    public void send(LifecycleOwner owner, String url, TaskCallback<TData<PraiseResult>> callback) {
        execute(owner, url, callback);
    }

    public void request(LifecycleOwner owner, String url, TaskCallback<TData<PraiseResult>> callback) {
        execute(owner, url, callback);
    }

    private TData<PraiseResult> load(String url) throws IOException {
        Request request = new Request.Builder().url(ApiRequest.resolveUrl(url)).get().build();
        Response response = CLIENT.newCall(request).execute();
        try {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("praise request failed: " + response.code());
            }
            TData<PraiseResult> result = GsonProvider.getGson().fromJson(response.body().string(),
                    new TypeToken<TData<PraiseResult>>() {
                    }.getType());
            if (result == null) {
                throw new IOException("empty answer from " + url);
            }
            return result;
        } finally {
            response.close();
        }
    }
}
