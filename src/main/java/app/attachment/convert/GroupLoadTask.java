package app.attachment.convert;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;

import com.elnoren.mobile.group.Group;
import com.gartetor.to.TDataList;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;

import app.base.task.ApiRequest;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.imaging.GsonProvider;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads one page of groups: a GET of the given address whose answer is a TDataList of Group. The
 * request is kept in call so the caller can cancel it; once the answer is delivered the call is
 * marked cancelled too, so isCanceled() tells whether the task is still running. The callback
 * runs on the main thread while its owner is alive.
 */
public class GroupLoadTask {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public Context context;
    public Call call;

    public GroupLoadTask(Context context) {
        this.context = context;
    }

    public void load(LifecycleOwner owner, String url, final TaskCallback<TDataList<Group>> callback) {
        Request request = new Request.Builder().url(ApiRequest.resolveUrl(url)).get().build();
        final Call current = CLIENT.newCall(request);
        call = current;
        TaskExecutor.getInstance().create(new BackgroundTask<TDataList<Group>>() {
            @Override
            public TDataList<Group> doInBackground() throws Exception {
                try {
                    return read(current.execute());
                } finally {
                    current.cancel();
                }
            }
        }).observe(owner, callback);
    }

    private TDataList<Group> read(Response response) throws IOException {
        try {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("group list request failed: " + response.code());
            }
            TDataList<Group> result = GsonProvider.getGson().fromJson(response.body().string(),
                    new TypeToken<TDataList<Group>>() {
                    }.getType());
            if (result == null) {
                throw new IOException("empty answer");
            }
            return result;
        } finally {
            response.close();
        }
    }
}
