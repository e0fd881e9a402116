package com.elnoren.android.log;

import android.support.annotation.Nullable;
import android.webkit.CookieManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpRequestLog extends Log {

    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";

    public final String id;
    public final String time;
    public final String url;
    public final String method;

    public final Map<String, List<String>> headers;
    public final String cookies;
    public final Map<String, String> parameters;

    public HttpRequestLog(HttpRequestLogBuilder builder) {
        this.id = HttpRequestLogBuilder.getId(builder);
        this.time = HttpRequestLogBuilder.getTime(builder);
        this.url = HttpRequestLogBuilder.getUrl(builder);
        this.method = HttpRequestLogBuilder.getMethod(builder);
        this.headers = HttpRequestLogBuilder.getHeaders(builder);
        this.cookies = HttpRequestLogBuilder.getCookies(builder);
        this.parameters = HttpRequestLogBuilder.getParameters(builder);
    }

    @Nullable
    @Override
    public String string() {
        // Both maps must be non-null; the no-argument builder leaves them null unless setHeaders
        // and setParameters are called.
        Iterator<Map.Entry<String, List<String>>> headers = this.headers.entrySet().iterator();
        Iterator<Map.Entry<String, String>> parameters = this.parameters.entrySet().iterator();
        StringBuilder builder = new StringBuilder();

        builder.append("time: ").append(time).append("\n");
        builder.append("id: ").append(id).append("\n");

        builder.append("url: ").append(url).append("\n");
        builder.append("method: ").append(method).append("\n");

        builder.append("headers: ").append("\n");
        builder.append("[").append("\n");
        while (headers.hasNext()) {
            Map.Entry<String, List<String>> headerEntry = headers.next();
            String key = headerEntry.getKey();
            List<String> values = headerEntry.getValue();
            // A null key is appended as the bare text null, without quotes.
            builder.append("    ").append(key != null ? "\"" + key + "\"" : null).append(": [ ");
            for (int i = 0; i < values.size(); i++) {
                String value = values.get(i);
                builder.append(value != null ? "\"" + value + "\"" : null);
                // Adds a comma after every value but the last; for two values the test passes only
                // at i = 0, giving "a", "b".
                if (i <= values.size() - 2) {
                    builder.append(", ");
                }
            }
            // Adds a trailing comma only when another header follows, for example     "accept": [
            // "a", "b" ],
            builder.append(headers.hasNext() ? " ],\n" : " ]\n");
        }
        builder.append("]").append("\n");

        builder.append("cookies: ").append(cookies != null ? "\"" + cookies + "\"" : null).append("\n");

        builder.append("parameters: ").append("\n");
        builder.append("[").append("\n");
        while (parameters.hasNext()) {
            Map.Entry<String, String> parameterEntry = parameters.next();
            String key = parameterEntry.getKey();
            String value = parameterEntry.getValue();
            // Parameters follow the same quoting and comma rules as headers but hold a single
            // value each.
            builder.append("    ").append(key != null ? "\"" + key + "\"" : null).append(": ").append(value != null ? "\"" + value + "\"" : null).append(parameters.hasNext() ? ",\n" : "\n");
        }
        builder.append("]");

        return builder.toString();
    }

    public static class HttpRequestLogBuilder {

        /**
         * SimpleDateFormat is not thread-safe, so each builder formats with its own copy of this
         * pattern.
         */
        public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        /**
         * The timestamp is taken when the builder is created, not when build() runs.
         */
        public String time = new SimpleDateFormat(TIME_FORMAT.toPattern()).format(new Date());

        public String id = UUID.randomUUID().toString();
        public String url;
        public String method;

        public Map<String, List<String>> headers;
        public String cookies;
        public Map<String, String> parameters;

        public HttpRequestLogBuilder() {
        }

        public HttpRequestLogBuilder(Request request) {
            this.url = request.url().toString();
            this.method = request.method();

            this.headers = request.headers().toMultimap();

            // Cookies come from the WebView cookie store for this URL, not from the request's own
            // headers.
            this.cookies = CookieManager.getInstance().getCookie(request.url().toString());

            // LinkedHashMap keeps parameters in request order; a repeated name keeps its last
            // value.
            Map<String, String> parameters = new LinkedHashMap<>();
            // Only GET query parameters and POST form or multipart bodies are read; any other
            // method leaves the map empty.
            if (HttpRequestLog.METHOD_GET.equals(request.method())) {
                HttpUrl httpUrl = request.url();
                for (int i = 0, size = httpUrl.queryParameterNames().size(); i < size; i++) {
                    String name = httpUrl.queryParameterName(i);
                    String value = httpUrl.queryParameterValue(i);
                    parameters.put(name, value);
                }
            } else if (HttpRequestLog.METHOD_POST.equals(request.method())) {
                RequestBody body = request.body();
                if (body instanceof FormBody) {
                    FormBody formBody = (FormBody) request.body();
                    for (int i = 0, size = formBody.size(); i < size; i++) {
                        String name = formBody.name(i);
                        String value = formBody.value(i);
                        parameters.put(name, value);
                    }
                } else if (body instanceof MultipartBody) {
                    MultipartBody multipartBody = (MultipartBody) body;
                    List<MultipartBody.Part> part = multipartBody.parts();
                    for (MultipartBody.Part p : part) {
                        String key = null;
                        Headers headers = p.headers();
                        if (headers != null) {
                            // For multipart, the part's header block text becomes the key with a
                            // null value; the part contents are not logged.
                            key = headers.toString();
                        }
                        if (key != null) {
                            parameters.put(key, null);
                        }
                    }
                }
            }

            this.parameters = parameters;
        }

        public static String getId(HttpRequestLogBuilder builder) {
            return builder.id;
        }

        public static String getTime(HttpRequestLogBuilder builder) {
            return builder.time;
        }

        public static String getUrl(HttpRequestLogBuilder builder) {
            return builder.url;
        }

        public static String getMethod(HttpRequestLogBuilder builder) {
            return builder.method;
        }

        /**
         * Returns a raw Map, which the HttpRequestLog constructor assigns to its typed field
         * unchecked.
         */
        public static Map getHeaders(HttpRequestLogBuilder builder) {
            return builder.headers;
        }

        public static String getCookies(HttpRequestLogBuilder builder) {
            return builder.cookies;
        }

        public static Map getParameters(HttpRequestLogBuilder builder) {
            return builder.parameters;
        }

        public HttpRequestLogBuilder setId(String id) {
            this.id = id;
            return this;
        }

        public HttpRequestLogBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public HttpRequestLogBuilder setMethod(String method) {
            this.method = method;
            return this;
        }

        public HttpRequestLogBuilder setHeaders(Map<String, List<String>> headers) {
            this.headers = headers;
            return this;
        }


        public HttpRequestLogBuilder setCookies(String cookies) {
            this.cookies = cookies;
            return this;
        }

        public HttpRequestLogBuilder setParameters(Map<String, String> parameters) {
            this.parameters = parameters;
            return this;
        }

        public HttpRequestLog build() {
            return new HttpRequestLog(this);
        }

    }
}
