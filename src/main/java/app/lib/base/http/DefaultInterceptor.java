package app.lib.base.http;

import android.util.Log;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import app.lib.base.http.request.header.HeaderMap;

/**
 * Adds the headers of the configured header provider to every request that does not set them
 * itself, and logs each call when logging is enabled in the config.
 */
public class DefaultInterceptor implements Interceptor {
    public static final String TAG = "DefaultInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpConfig config = AcceptLanguageUtil.getConfig();
        if (config == null) {
            return chain.proceed(request);
        }
        Request.Builder builder = request.newBuilder();
        HeaderMap headers = config.headerProvider != null ? config.headerProvider.getHeaders() : null;
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.toMap().entrySet()) {
                // Headers set by the request itself win over the common ones.
                if (entry.getValue() != null && request.header(entry.getKey()) == null) {
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
        }
        if (request.header("User-Agent") == null && (headers == null || headers.get("User-Agent") == null)
                && config.userAgent != null) {
            builder.header("User-Agent", config.userAgent);
        }
        Request newRequest = builder.build();
        if (config.logEnabled) {
            Log.d(TAG, newRequest.method() + " " + newRequest.url());
        }
        Response response = chain.proceed(newRequest);
        if (config.logEnabled) {
            Log.d(TAG, response.code() + " " + newRequest.url());
        }
        return response;
    }
}
