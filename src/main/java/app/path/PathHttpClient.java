package app.path;

import app.net.ApiClient;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The HTTP client of the path requests: reads the body of a path server address as text.
 */
public class PathHttpClient {

    public static final int TIMEOUT_SECONDS = 30;

    public OkHttpClient client;

    public PathHttpClient() {
        client = new OkHttpClient.Builder()
                .addInterceptor(ApiClient.HOST_OVERRIDE)
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
    }

    public String get(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        Response response = client.newCall(request).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body().string();
        } finally {
            response.close();
        }
    }
}
