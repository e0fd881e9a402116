/*
 * Sends HTTP requests through one shared OkHttp client and turns each reply into an HttpResult
 * with a numeric result code. processRequest gives the request a requester id if it has none,
 * builds a GET, a JSON POST, an empty POST or a multipart POST with progress reporting, stores the
 * Call in activeCalls under that id and enqueues it. On reply, parseHttpResponse maps the status
 * to a result code and either saves the body to a file through writeFile or keeps it as text; the
 * id is then dropped from activeCalls and the listener is called. cancelRequest uses the same map
 * to cancel one call or all of them.
 */
package app.device;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;

import androidx.annotation.NonNull;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;
import com.zalveto.conferenceengine.common.http.RKHttpRequest;

import conference.engine.ConferenceEngine;
import app.logging.Logger2;
import app.http.model.HttpProgress;
import app.http.model.HttpResult;
import app.http.upload.ProgressRequestBody;
import app.http.callback.ProgressListener;
import app.http.callback.ResponseCallback;
import app.http.interceptor.RequestInterceptor2;
import app.net.ApiClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP 请求处理
 * <p>
 * 所有异步回调都在非UI线程中处理
 */
@NBSInstrumented
public class HttpUtils2 {
    public static final String TAG = "RKConfHttpUtils";
    /**
     * Seconds; used as the connect timeout when the shared client is built in the static block
     * below.
     */
    public static final int CONNECT_TIMEOUT = 120;
    public static final int READ_TIMEOUT = 30;
    public static final int WRITE_TIMEOUT = 30;
    /**
     * Built once in the static initializer and shared by every request that processRequest
     * enqueues.
     */
    public static final OkHttpClient client;

    /**
     * 缓存进行中的请求，供 cancelRequest 取消
     */
    public static final ConcurrentHashMap<String, Call> activeCalls = new ConcurrentHashMap<>();
    /**
     * 为没有传入requesterId的请求生成临时ID所用的序号
     */
    public static int requestSeed = 1;

    /**
     * 获取请求缓存map
     *
     * @return ConcurrentHashMap
     */
    public static ConcurrentHashMap<String, Call> getActiveCalls() {
        return activeCalls;
    }

    /**
     * 为异步请求生成临时消息id，临时id用于在map中缓存回调
     *
     * @return String
     */
    public static String generateRequestId() {
        // Ids cycle from temp1 to temp1000: when the seed reaches 1000 it resets to 1, so the
        // 1001st generated id is temp1 again.
        String requestID = String.format("temp%d", requestSeed);
        if (requestSeed >= 1000) {
            requestSeed = 1;
        } else {
            requestSeed++;
        }
        return requestID;
    }

    static {
        // Interceptors run in the order added, RequestInterceptor2 first and then
        // ApiClient.HOST_OVERRIDE. Retry on connection failure is off, so a failed connection goes
        // straight to the enqueue callback's onFailure. TLS uses the platform's default trust
        // manager and hostname verifier from SslUtils; if createSocketFactory throws, this static
        // block fails and the class cannot be loaded.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new RequestInterceptor2())
                .addInterceptor(ApiClient.HOST_OVERRIDE)
                .retryOnConnectionFailure(false)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .sslSocketFactory(SslUtils.createSocketFactory(), SslUtils.createDefaultTrustManager())
                .hostnameVerifier(SslUtils.createHostnameVerifier());

        // The builder is always an OkHttpClient.Builder here, so the client is always produced by
        // NBSOkHttp3Instrumentation.builderInit rather than by builder.build().
        client = !(builder instanceof OkHttpClient.Builder)?builder.build():NBSOkHttp3Instrumentation.builderInit(builder);
    }

    @NonNull
    public static String getUserAgent() {
        // From API 17 the WebView default user agent is used, falling back to the http.agent
        // system property if that call throws; older devices use the property directly.
        String userAgent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(ConferenceEngine.appContext);
            } catch (Exception e) {
                userAgent = System.getProperty("http.agent");
            }
        } else {
            userAgent = System.getProperty("http.agent");
        }
        // OkHttp rejects header values holding control or non-ASCII characters, so every character
        // below 0x20 or from 0x7f up is written as a six-character escape: é (0xe9) becomes
        // backslash u00e9, while plain ASCII passes through unchanged.
        StringBuffer sb = new StringBuffer();
        for (int i = 0, length = userAgent.length(); i < length; i++) {
            char c = userAgent.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Called from the enqueue callback's onResponse; it fills result from response by delegating
     * to parseHttpResponse.
     */
    public static void handleResponse(RKHttpRequest requestObj, HttpResult resultObj, Response response) {
        parseHttpResponse(requestObj, resultObj, response);
    }

    /**
     * 取消请求
     *
     * @param requestId 请求id，用于对应正在进行的请求；"-1" 表示取消所有请求
     */
    public static void cancelRequest(String requestId) {
        // Cancelling a queued or running OkHttp call makes its enqueue callback receive onFailure,
        // so each listener still gets a result, with code 3.
        if ("-1".equals(requestId)) {
            // 取消所有请求
            Set<String> keys = activeCalls.keySet();
            for (String key : keys) {
                Call call = activeCalls.get(key);
                if (call != null && !call.isCanceled()) {
                    call.cancel();
                }
            }
            // Cleared after the loop so no cancelled entry stays in the map; the later remove in
            // onFailure then finds nothing.
            activeCalls.clear();
        } else {
            Call call = null;
            // 取消单个请求
            if (requestId != null && !"".equals(requestId)) {
                call = activeCalls.remove(requestId);
            }
            if (call != null && !call.isCanceled()) {
                call.cancel();
            }
        }
    }

    /**
     * Maps the HTTP status to a result code: 200 gives 0 unless reading the body fails (14 for
     * file downloads, 3 for text), 404 gives 5, 408 and 504 give 11, 0 gives 1, and every other
     * status gives 12. Only a 200 body is read; any other response is closed here without reading
     * it.
     */
    public static void parseHttpResponse(RKHttpRequest request, HttpResult result, Response response) {
        int status = response.code();
        result.setHttpCode(status);
        switch (status) {
            case HttpURLConnection.HTTP_OK:// 200
                result.setResultCode(0);
                try {
                    if (RKHttpRequest.RequestType.FILE == request.requestType) {
                        // 下载文件请求
                        File file = new File(request.filePath);
                        // A path with no parent directory makes getParentFile return null; the
                        // exception that follows is caught below and the result becomes 14.
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        // Any earlier file at the path is deleted and recreated empty, so the
                        // download replaces it.
                        if (file.exists()) {
                            file.delete();
                        }
                        file.createNewFile();
                        // writeFile consumes and closes the body stream and sets 0 or 14 itself.
                        writeFile(file, response, result);
                    } else {
                        // 其他普通文本请求
                        String responseStr = response.body().string();
                        // string() reads the whole body into memory and closes it, so this 200
                        // response needs no separate close.
                        result.setHttpResponseString(responseStr);
                    }
                } catch (Exception ex) {
                    result.setResultCode(RKHttpRequest.RequestType.FILE == request.requestType ? 14 : 3);
                    Logger2.log(Log.ERROR, TAG, String.format("parseHttpResponse--parseHttpResponse--request=%s, exception info=", request.toString(), ex.getMessage()), ex);
                }
                break;
            case HttpURLConnection.HTTP_NOT_FOUND:// 404
                result.setResultCode(5);
                break;
            case HttpURLConnection.HTTP_CLIENT_TIMEOUT:// 408
            case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:// 504
                result.setResultCode(11);
                break;
            case 0:
                result.setResultCode(1);
                break;
            default:
                result.setResultCode(12);
        }
        if (status != HttpURLConnection.HTTP_OK) {
            response.close();
        }
    }

    /**
     * 网络请求
     *
     * @param request  request
     * @param listener 回调接口
     */
    public static void processRequest(RKHttpRequest request, ResponseCallback listener) {
        // Every request leaves here with a non-empty requesterId, because the id is the key in
        // activeCalls and is copied into the HttpResult and into progress updates.
        if (request.requesterId == null || "".equals(request.requesterId)) {
            request.requesterId = generateRequestId();
        }

        HttpResult result = new HttpResult(request.extraData, request.requesterId);
        // A file request without a target path fails at once with code 2, on the caller's thread,
        // before any Call is created or registered.
        if (RKHttpRequest.RequestType.FILE == request.requestType) {
            // 文件请求要求必须有文件路径
            String filePath = request.filePath;
            if (filePath == null || "".equals(filePath)) {
                result.setResultCode(2);
                if (listener != null) {
                    listener.onResult(result);
                }
                return;
            }
        }

        Request okRequest = null;
        RKHttpRequest.Method method = request.method;
        if (method == RKHttpRequest.Method.GET) {
            // removeHeader on a new builder does nothing; addHeader then leaves exactly one
            // User-Agent, built by getUserAgent for each request.
            okRequest = new Request.Builder()
                    .url(request.url)
                    .get()
                    .removeHeader("User-Agent")
                    .addHeader("User-Agent", getUserAgent())
                    .build();
        } else if (method == RKHttpRequest.Method.POST) {
            // The POST body depends on what is supplied: with no files it is JSON built from
            // params or an empty body, while any file entry gives a multipart form.
            HashMap<String, File> files = request.files;
            if (files == null || files.size() == 0) {
                if (request.params.size() > 0) {
                    MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                    // All params become string members of one JSON object, with null values sent
                    // as empty strings, so a=null and b=1 give {"a":"","b":"1"}.
                    JSONObject jsonObj = new JSONObject();
                    try {
                        Set<String> keys = request.params.keySet();
                        for (String key : keys) {
                            String param = request.params.get(key);
                            if (param == null) {
                                param = "";
                            }
                            jsonObj.put(key, param);
                        }
                    } catch (JSONException e) {
                        // A key that JSONObject.put rejects fails the request synchronously with
                        // code 2 and makes no network call.
                        Logger2.log(Log.ERROR, TAG, String.format("processRequest--request=%s, exception info: %s", request.toString(), e.getMessage()), e);
                        result.setResultCode(2);
                        if (listener != null) {
                            listener.onResult(result);
                        }
                        return;
                    }
                    RequestBody body = RequestBody.create(mediaType, String.valueOf(jsonObj));

                    okRequest = new Request.Builder()
                            .url(request.url)
                            .post(body)
                            .removeHeader("User-Agent")
                            .addHeader("User-Agent", getUserAgent())
                            .build();
                } else {
                    // With no params and no files an empty body is sent with the POST.
                    okRequest = new Request.Builder()
                            .url(request.url)
                            .post(RequestBody.create(null, new byte[0]))
                            .removeHeader("User-Agent")
                            .addHeader("User-Agent", getUserAgent())
                            .build();
                }
            } else {
                MultipartBody.Builder multiBuilder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM);

                // Params go in first as plain form fields, then each non-null file as a part named
                // by its key, carrying the file name and a MIME type guessed from its extension.
                if (request.params.size() > 0) {
                    Set<String> keys = request.params.keySet();
                    for (String key : keys) {
                        multiBuilder.addFormDataPart(key, request.params.get(key));
                    }
                }
                Set<String> filesKey = request.files.keySet();
                for (String key : filesKey) {
                    File f = request.files.get(key);
                    if (f != null) {
                        multiBuilder.addFormDataPart(key, f.getName(), RequestBody.create(MediaType.parse(getContentType(f.getAbsolutePath())), f));
                    }
                }
                // The wrapper reports bytes written, and the listener gets a whole percent rounded
                // up: 1 of 3 bytes gives ceil(33.3) = 34, and completion gives 100. It runs on
                // whichever thread writes the body.
                ProgressRequestBody requestBody = new ProgressRequestBody(multiBuilder.build(), new ProgressListener() {
                    @Override
                    public void onProgress(long total, long progress) {
                        Logger2.log(Log.DEBUG, TAG, String.format("processRequest--onProgress--request=%s，total: %d, progress: %d", request, total, progress));
                        if (listener != null) {
                            HttpProgress httpProgress = new HttpProgress(request.requesterId, (int) Math.ceil(progress * 100.0 / total));
                            listener.onProgress(httpProgress);
                        }
                    }
                });
                okRequest = new Request.Builder()
                        .url(request.url)
                        .post(requestBody)
                        .removeHeader("User-Agent")
                        .addHeader("User-Agent", getUserAgent())
                        .build();
            }
        }

        if (okRequest != null) {
            // The call is registered before enqueue so that cancelRequest can reach it from the
            // moment it is queued; both callbacks remove the entry before notifying the listener.
            Call call = client.newCall(okRequest);
            activeCalls.put(request.requesterId, call);

            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Any I/O failure, cancellation included, maps to code 3.
                    result.setResultCode(3);
                    Logger2.log(Log.ERROR, TAG, String.format("processRequest--onFailure--request=%s，exception info: %s", request, e.getMessage()), e);

                    getActiveCalls().remove(request.requesterId);
                    if (listener != null) {
                        listener.onResult(result);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is parsed or the file written before the id is removed, so the call
                    // stays cancellable through the download.
                    handleResponse(request, result, response);
                    // 收到回调后，从缓存中移除请求
                    getActiveCalls().remove(request.requesterId);
                    Logger2.log(Log.DEBUG, TAG, String.format("processRequest--onResponse--request=%s, response result=%s", request.toString(), result.toString()));
                    if (listener != null) {
                        listener.onResult(result);
                    }
                }
            });
        } else {
            // 未处理的请求方法
            result.setResultCode(2);
            if (listener != null) {
                listener.onResult(result);
            }
        }
    }

    /**
     * 根据文件后缀名获得对应的MIME类型。
     * e.g. text/css
     *
     * @param filePath 文件路径
     * @return MIME类型，未知时为 application/octet-stream
     */
    public static String getContentType(String filePath) {
        // Looks up the MIME type by the path's extension in the JVM's file-name map; an extension
        // the map does not know gives an empty result, which is replaced below by the default.
        String contentType = URLConnection.getFileNameMap().getContentTypeFor(filePath);
        if (TextUtils.isEmpty(contentType)) {
            contentType = "application/octet-stream";
        }
        return contentType;
    }

    /**
     * 写文件
     *
     * @param downloadFile download file
     * @param response     response
     * @param httpResult   请求结果
     */
    public static void writeFile(File downloadFile, Response response, HttpResult httpResult) {
        // Copies the body to the file in 10 KB chunks and sets 0 only after the stream ends, or 14
        // on any exception, leaving whatever was already written on disk. Both streams are closed
        // in finally, and a failure to close is only printed.
        InputStream inputStream = response.body().byteStream();
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(downloadFile);
            byte[] buffer = new byte[10 * 1024];
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, len);
            }
            httpResult.setResultCode(0);
        } catch (Exception ex) {
            httpResult.setResultCode(14);
            Logger2.log(Log.ERROR, TAG, String.format("writeFile------requestId:%s--------Exception info = %s",
                    httpResult.getRequesterId(), ex.getMessage()), ex);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Supplies the TLS pieces for the shared client, all taken from the platform's defaults.
     */
    public static class SslUtils {
        public static HostnameVerifier createHostnameVerifier() {
            return HttpsURLConnection.getDefaultHostnameVerifier();
        }

        public static SSLSocketFactory createSocketFactory() {
            SSLSocketFactory sslSocketFactory = null;
            try {
                // Any failure here is rethrown unchecked, which aborts HttpUtils2's static
                // initializer.
                SSLContext sc = SSLContext.getInstance("SSL");
                sc.init(null, createTrustManagers(), new SecureRandom());
                sslSocketFactory = sc.getSocketFactory();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return sslSocketFactory;
        }

        public static TrustManager[] createTrustManagers() {
            X509TrustManager trustManager = createDefaultTrustManager();
            // 获取失败时返回 null，由 SSLContext 使用系统默认的证书校验
            return trustManager == null ? null : new TrustManager[]{trustManager};
        }

        /**
         * Initialising the default factory with a null KeyStore loads the system's trusted
         * certificates. Exactly one X509TrustManager is required; any other result, or any
         * exception, is printed and null is returned.
         */
        public static X509TrustManager createDefaultTrustManager() {
            X509TrustManager x509TrustManager = null;
            TrustManagerFactory factory;
            try {
                factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                TrustManager[] trustManagers = factory.getTrustManagers();
                if (1 != trustManagers.length || !(trustManagers[0] instanceof X509TrustManager)) {
                    throw new IllegalStateException("Unexpected default trust managers:"
                            + Arrays.toString(trustManagers));
                }
                x509TrustManager = (X509TrustManager) trustManagers[0];
            } catch (Exception e) {
                e.printStackTrace();
            }
            return x509TrustManager;
        }
    }

}
