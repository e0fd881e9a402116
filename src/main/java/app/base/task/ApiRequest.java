package app.base.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gartetor.to.TMsgList;
import com.google.gson.reflect.TypeToken;

import org.apache.http.NameValuePair;

import app.imaging.GsonProvider;
import app.main.net.callback.RequestCallback;
import app.net.ApiClient;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts form parameters to a url and parses the answer as a TMsgList of the given item class.
 * The url's scheme and host are replaced by ApiClient.hostOverride when that is set.
 */
public class ApiRequest<T> {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public Context context;
    public String url;
    public List<NameValuePair> params;
    public Class<T> itemClass;
    public Object tag;

    public ApiRequest(Context context, String url, List<NameValuePair> params, Class<T> itemClass, Object tag) {
        this.context = context;
        this.url = url;
        this.params = params;
        this.itemClass = itemClass;
        this.tag = tag;
    }

    /**
     * Sends the request; the callback is called on the main thread with the TMsgList, or with the
     * error when the request fails or the body can't be parsed.
     */
    public void execute(final RequestCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (NameValuePair pair : params) {
                form.add(pair.getName(), pair.getValue() == null ? "" : pair.getValue());
            }
        }
        Request request = new Request.Builder().url(resolveUrl(url)).post(form.build()).build();
        final Handler handler = new Handler(Looper.getMainLooper());
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                Object result;
                try {
                    String body = response.body() != null ? response.body().string() : "";
                    result = GsonProvider.getGson().fromJson(body,
                            TypeToken.getParameterized(TMsgList.class, itemClass).getType());
                    if (result == null) {
                        throw new IOException("empty answer from " + url);
                    }
                } catch (Exception e) {
                    result = e;
                } finally {
                    response.close();
                }
                final Object answer = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (answer instanceof Throwable) {
                            callback.onError((Throwable) answer);
                        } else {
                            callback.onComplete(answer);
                        }
                    }
                });
            }
        });
    }

    /**
     * The url with scheme, host and port taken from ApiClient.hostOverride when it is set.
     */
    public static String resolveUrl(String url) {
        String override = ApiClient.hostOverride;
        if (override == null) {
            return url;
        }
        int start = url.indexOf("://");
        int pathStart = start < 0 ? -1 : url.indexOf('/', start + 3);
        String path = pathStart < 0 ? "/" : url.substring(pathStart);
        return (override.endsWith("/") ? override.substring(0, override.length() - 1) : override) + path;
    }
}
