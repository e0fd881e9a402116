package app.lib.base.http.request.header;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Request headers, name to value, in insertion order. As an interceptor it sets them on each
 * request it passes on.
 */
public class HeaderMap implements Interceptor {
    public final Map<String, String> headers = new LinkedHashMap<>();

    public HeaderMap(Map<String, String> headers) {
        if (headers != null) {
            this.headers.putAll(headers);
        }
    }

    public String get(String name) {
        return headers.get(name);
    }

    public Map<String, String> toMap() {
        return Collections.unmodifiableMap(headers);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        return chain.proceed(builder.build());
    }
}
