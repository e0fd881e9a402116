package app.lib.reader.pages.net;

import app.net.ApiClient;

import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The reader's shared HTTP client; requests run asynchronously and answer on okhttp's threads.
 */
public class HttpClient2 {

    private static HttpClient2 instance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(ApiClient.HOST_OVERRIDE)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static synchronized HttpClient2 getInstance() {
        if (instance == null) {
            instance = new HttpClient2();
        }
        return instance;
    }

    public void enqueue(Request request, Callback callback) {
        client.newCall(request).enqueue(callback);
    }
}
