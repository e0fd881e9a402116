package app.util2;

import android.text.Html;
import android.util.Log;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;

import app.base.task.ApiRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Plain blocking HTTP helpers; call them off the main thread. Text requests return the body of a
 * successful response, or null on any failure.
 */
public class HttpUtils2 {

    private static final String TAG = "HttpUtils2";

    public static final String USER_AGENT = "Mozilla/5.0 (Linux; Android) AppleWebKit/537.36 (KHTML, like Gecko) Mobile Safari/537.36";

    /**
     * User agent sent with every request; the application may replace it.
     */
    public static String userAgent = USER_AGENT;

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    private static Request.Builder newRequest(String url) {
        Request.Builder builder = new Request.Builder().url(ApiRequest.resolveUrl(url));
        if (userAgent != null) {
            builder.header("User-Agent", userAgent);
        }
        return builder;
    }

    private static String execute(Request request) {
        Response response = null;
        try {
            response = CLIENT.newCall(request).execute();
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return null;
            }
            return body.string();
        } catch (Exception e) {
            Log.w(TAG, "request failed: " + request.url(), e);
            return null;
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    // ---------------------------------------------------------------- GET

    public static String get(String url) {
        try {
            return execute(newRequest(url).get().build());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String doGet(String url) {
        return get(url);
    }

    public static String getString(String url) {
        return get(url);
    }

    /**
     * GET; compressed asks the server for a gzip body, which is unpacked before it is returned.
     */
    public static String requestString(String url, boolean compressed) {
        try {
            Request.Builder builder = newRequest(url).get();
            if (!compressed) {
                builder.header("Accept-Encoding", "identity");
            }
            return execute(builder.build());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * GET; encoded tells whether the url is already percent-encoded. A url that is not gets its
     * spaces encoded before the request.
     */
    public static String fetchString(String url, boolean encoded) {
        if (url == null) {
            return null;
        }
        return get(encoded ? url : url.replace(" ", "%20"));
    }

    /**
     * POSTs params as a form; see fetchString and requestString for encoded and compressed.
     */
    public static String fetchStringWithParams(String url, List<NameValuePair> params, boolean encoded,
                                               boolean compressed) {
        if (url == null) {
            return null;
        }
        try {
            Request.Builder builder = newRequest(encoded ? url : url.replace(" ", "%20")).post(formBody(params));
            if (!compressed) {
                builder.header("Accept-Encoding", "identity");
            }
            return execute(builder.build());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- POST

    private static FormBody formBody(List<NameValuePair> params) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (NameValuePair pair : params) {
                form.add(pair.getName(), pair.getValue() == null ? "" : pair.getValue());
            }
        }
        return form.build();
    }

    public static String post(String url, List<NameValuePair> params) {
        try {
            return execute(newRequest(url).post(formBody(params)).build());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * POSTs a multipart entity with its own content type.
     */
    public static String postMultipart(String url, MultipartEntity entity) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            entity.writeTo(out);
            Header contentType = entity.getContentType();
            MediaType mediaType = MediaType.parse(contentType != null ? contentType.getValue() : "multipart/form-data");
            return execute(newRequest(url).post(RequestBody.create(mediaType, out.toByteArray())).build());
        } catch (IOException | IllegalArgumentException e) {
            Log.w(TAG, "multipart post failed: " + url, e);
            return null;
        }
    }

    // ---------------------------------------------------------------- downloads

    /**
     * Writes the body at url to file. Returns the number of bytes written, or -1 on failure.
     */
    public static long download(String url, File file) {
        Response response = null;
        OutputStream out = null;
        try {
            response = CLIENT.newCall(newRequest(url).get().build()).execute();
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return -1;
            }
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            InputStream in = body.byteStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long total = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                total += len;
            }
            out.flush();
            return total;
        } catch (Exception e) {
            Log.w(TAG, "download failed: " + url, e);
            return -1;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * The body at url as bytes, or null on failure.
     */
    public static byte[] downloadBytes(String url) {
        Response response = null;
        try {
            response = CLIENT.newCall(newRequest(url).get().build()).execute();
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return null;
            }
            return body.bytes();
        } catch (Exception e) {
            Log.w(TAG, "download failed: " + url, e);
            return null;
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * The response headers of a GET to url.
     */
    public static Map<String, List<String>> fetchHeaders(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(ApiRequest.resolveUrl(url.toString())).openConnection();
        try {
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.connect();
            Map<String, List<String>> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                if (entry.getKey() != null) {
                    headers.put(entry.getKey(), entry.getValue());
                }
            }
            return headers;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Logs a redirect: the url that was asked for and where the response points.
     */
    public static void handleRedirect(String fromUrl, HttpResponse response) {
        Header location = response != null ? response.getFirstHeader("Location") : null;
        Log.d(TAG, "redirect " + fromUrl + " -> " + (location != null ? location.getValue() : null));
    }

    // ---------------------------------------------------------------- url text

    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    public static String urlEncode(String text) {
        return encode(text);
    }

    /**
     * name=value pairs joined with "&", names and values url-encoded.
     */
    public static String buildQuery(List<? extends NameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (NameValuePair pair : params) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(encode(pair.getName())).append('=').append(encode(pair.getValue()));
            }
        }
        return sb.toString();
    }

    /**
     * The decoded value of the query parameter name in url, or null when it is missing.
     */
    public static String getUrlParam(String url, String name) {
        if (url == null || name == null) {
            return null;
        }
        int q = url.indexOf('?');
        if (q < 0) {
            return null;
        }
        String query = url.substring(q + 1);
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        for (String part : query.split("&")) {
            int eq = part.indexOf('=');
            String key = eq >= 0 ? part.substring(0, eq) : part;
            if (key.equals(name)) {
                String value = eq >= 0 ? part.substring(eq + 1) : "";
                try {
                    return URLDecoder.decode(value, "UTF-8");
                } catch (Exception e) {
                    return value;
                }
            }
        }
        return null;
    }

    /**
     * The value of the query parameter name in url; name itself when url has no such
     * parameter.
     */
    public static String encodeParam(String url, String name) {
        String value = getUrlParam(url, name);
        return value != null ? value : name;
    }

    /**
     * Text of an html-escaped string, e.g. "a&amp;b" gives "a&b".
     */
    public static String getText(String html) {
        if (html == null) {
            return null;
        }
        return Html.fromHtml(html).toString();
    }

    /**
     * scheme://host[:port]/ of url, or null when url is no absolute address.
     */
    public static String getBaseUrl(String url) {
        if (url == null) {
            return null;
        }
        try {
            URI uri = new URI(url.trim());
            if (uri.getScheme() == null || uri.getHost() == null) {
                return null;
            }
            return uri.getScheme() + "://" + uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "") + "/";
        } catch (Exception e) {
            return null;
        }
    }
}
