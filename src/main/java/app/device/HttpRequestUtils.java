/*
 * Sends HTTP GET and POST requests through one shared OkHttp client and reports each outcome to a
 * ResponseCallback as an HttpResult carrying a numeric result code. sendRequest gives the request
 * a requester id, generating "tempN" if it has none, builds a GET, a multipart POST with upload
 * progress, a JSON POST or an empty POST, stores the Call in activeCalls under that id and
 * enqueues it. The async callbacks remove the entry again and pass the response through
 * parseResponse, which maps the status to a result code and, for file requests, streams the body
 * to request.filePath via writeFile. cancelCall cancels one stored call by id, or all of them for
 * "-1". SslHelper builds the TLS socket factory and trust manager from the platform default trust
 * store that the client uses.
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
import java.io.OutputStream;
import java.net.URLConnection;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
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
 * http请求工具类
 */
@NBSInstrumented
public class HttpRequestUtils {

    public static final int DEFAULT_TIMEOUT = 30;
    /**
     * Connect timeout in seconds, applied to CLIENT in the static block.
     */
    public static final int CONNECT_TIMEOUT = 120;
    public static final int READ_TIMEOUT = 30;
    public static final String TAG = "RKConfHttpUtils";
    
    // 使用ConcurrentHashMap存储活动连接，它已经是线程安全的
    public static final ConcurrentHashMap<String, Call> activeCalls = new ConcurrentHashMap<>();
    /**
     * Built once in the static initializer; every call made by sendRequest goes through it, so its
     * interceptors and TLS settings apply to all requests.
     */
    public static final OkHttpClient CLIENT;
    /**
     * Next number handed out by generateTempId; cycles through 1 to 1000.
     */
    public static int tempSequence = 1; // 临时请求ID序号，超过1000后复位为1
    
    static {
        // Interceptors run in the order they are added: RequestInterceptor2 first, then the host
        // override. Retries on connection failure are off, so a failed connect goes straight to
        // onFailure with result code 3.
        OkHttpClient.Builder builder;
        //初始化客户端
         builder = new OkHttpClient.Builder()
                .addInterceptor(new RequestInterceptor2()) // 添加拦截器
                .addInterceptor(ApiClient.HOST_OVERRIDE)
                .retryOnConnectionFailure(false)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .sslSocketFactory(SslHelper.createSslSocketFactory(), SslHelper.getDefaultTrustManager());
        if (builder instanceof OkHttpClient.Builder){
            // The instrumentation helper takes the configured builder and returns the client that
            // is stored in CLIENT.
            CLIENT = NBSOkHttp3Instrumentation.builderInit(builder);
        }else {
            CLIENT = builder.build();
        }
    }

    /**
     * Returns the shared map itself, so removals made through it by the enqueue callbacks are what
     * cancelCall sees.
     */
    public static ConcurrentHashMap getActiveCalls(){
        return activeCalls;
    }

    /**
     * With tempSequence at 1000 this returns "temp1000" and resets the counter to 1, so the next
     * id is "temp1" again; ids repeat every 1000 calls, and a repeated id replaces any entry still
     * held for it in activeCalls.
     */
    public static String generateTempId() {
        String tempId = String.format("temp%d", tempSequence);
        
        // 递增序列号
        if (tempSequence >= 1000) {
            tempSequence = 1;
        } else {
            tempSequence++;
        }
        
        return tempId;
    }
    
    /**
     * 获得UA
     *
     * @return String
     */
    @NonNull
    public static String getUserAgent() {
        String userAgent;
        // The WebView default UA is asked for only on API 17 and up; if that throws, or on older
        // versions, the JVM "http.agent" property is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(ConferenceEngine.appContext);
            } catch (Exception e) {
                userAgent = System.getProperty("http.agent");
            }
        } else {
            userAgent = System.getProperty("http.agent");
        }
        StringBuffer sb = new StringBuffer();
        int length = userAgent.length();
        for (int i = 0; i < length; i++) {
            char c = userAgent.charAt(i);
            if (c > 0x1f && c < 0x7f) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
    
    /**
     * 处理HTTP响应
     */
    public static void handleResponse(RKHttpRequest request, HttpResult result, Response response) {
        // Delegates straight to parseResponse with the same arguments.
        parseResponse(request, result, response);
    }
    
    /**
     * 取消请求
     */
    public static void cancelCall(String requesterId) {
        // "-1" acts as a wildcard: every stored call that is not already canceled is canceled,
        // then the map is emptied.
        if ( "-1".equals(requesterId)) {
            for (String key :activeCalls.keySet()){
                Call call = activeCalls.get(key);
                if (call != null && !call.isCanceled()) {
                    call.cancel();
                }
            }
            // 清除所有请求
            activeCalls.clear();
        } else {
            // 取消指定requestId的请求
            Call call = null;
            
            // Null or empty ids are ignored; otherwise the entry is removed before cancel, so the
            // callbacks' later remove finds nothing.
            if (requesterId != null && !"".equals(requesterId)) {
                call = activeCalls.remove(requesterId);
            }
            
            if (call != null && !call.isCanceled()) {
                call.cancel();
            }

        }
    }
    
    /**
     * 解析HTTP 响应
     */
    public static void parseResponse(RKHttpRequest request, HttpResult result, Response response) {
        // 设置HTTP状态码
        result.setHttpCode(response.code());
        // Status mapping: 0 gives 1, 200 gives 0 and then reads the body, 404 gives 5, 408 and 504
        // give 11, and any other status, including other 2xx codes such as 204, gives 12.
        switch (response.code()) {
            case 0:
                result.setResultCode(1);
                break;
            case 200:
                result.setResultCode(0);
                try{
                    // For file requests any existing file at filePath is deleted and recreated
                    // empty before the body is streamed into it; writeFile then sets 0 or 14
                    // itself.
                    if (RKHttpRequest.RequestType.FILE == request.requestType ) {
                        File file = new File(request.filePath);
                        // 创建文件目录
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        // 创建文件
                        if (file.exists()) {
                            file.delete();
                        }
                        file.createNewFile();
                        HttpRequestUtils.writeFile(file, response, result);
                    } else {
                        // Reads the whole body into memory as a string.
                        result.setHttpResponseString(response.body().string());
                    }
                } catch (Exception e) {
                    // Any exception here, whether from creating the directory or file or from
                    // reading the body, replaces the 0 set above with 14 for file requests and 3
                    // otherwise.
                    result.setResultCode(RKHttpRequest.RequestType.FILE == request.requestType ? 14 : 3);
                    Logger2.log(Log.ERROR, TAG, String.format("parseHttpResponse--parseHttpResponse--request=%s, exception info=", request.toString(), e.getMessage()), e);
                }
                
                break;
            case 404:
                result.setResultCode(5);
                break;
            case 408:
            case 504:
                result.setResultCode(11);
                break;
            // case 除200外的其他状态码
            default:
                result.setResultCode(12);
                break;
        }
    }
    
    /**
     * 处理HTTP请求
     */
    public static void sendRequest(final RKHttpRequest request,
                                   final ResponseCallback callback) {
        // The id is filled in before HttpResult is created, so the result and the activeCalls key
        // carry the same id.
        if (request.requesterId == null || "".equals(request.requesterId)) {
            request.requesterId = generateTempId();
        }
        
        // One result object per request; each exit path below fills it in and passes it to
        // callback.onResult.
        final HttpResult result = new HttpResult(request.extraData, request.requesterId);
        
        //传参错误，不执行任何请求
        if (RKHttpRequest.RequestType.FILE == request.requestType && (request.filePath == null || "".equals(request.filePath))) {
            result.setResultCode(2);
            if (callback != null) {
                callback.onResult(result);
            }
            return;
        }
        
        // 初始化Reuqest
        Request.Builder requestBuilder = null;
        Request okRequest = null;
        // Methods other than GET and POST leave okRequest null and end with code 2 below.
        if (request.method == RKHttpRequest.Method.GET) {
            requestBuilder = new Request.Builder().url(request.url).get()
             .removeHeader("User-Agent")
             .addHeader("User-Agent", getUserAgent());
            okRequest = requestBuilder.build();

        } else if (request.method == RKHttpRequest.Method.POST) {
            // 有文件
            if (request.files != null && request.files.size() != 0) {
                // 自定义请求体
                MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
                if (request.params.size() > 0) {
                    for (String key : request.params.keySet()) {
                        mb.addFormDataPart(key, request.params.get(key));
                    }
                }
                for (String key : request.files.keySet()) {
                    File file = request.files.get(key);
                    if (file != null) {
                       // The part's media type is guessed from the file path and falls back to
                       // application/octet-stream.
                       RequestBody fileBody = RequestBody.create(MediaType.parse(getMimeType(file.getAbsolutePath())), file);
                        mb.addFormDataPart(key, file.getName(), fileBody);
                    }
                }
                // Wraps the multipart body so the listener receives total and sent byte counts
                // during upload.
                ProgressRequestBody body = new ProgressRequestBody(mb.build(), new ProgressListener() {
                    @Override
                    public void onProgress(long total, long progress) {
                        Logger2.log(Log.DEBUG, TAG, String.format("processRequest--onProgress--request=%s，total: %d, progress: %d", request, total, progress));
                        if (callback != null) {
                            // The percentage is rounded up: 512 of 1024 bytes gives 50, while 1 of
                            // 300 gives ceil(0.33) = 1.
                            HttpProgress item = new HttpProgress(request.requesterId, (int) Math.ceil((progress * 100.0) / total));
                            callback.onProgress(item);
                        }
                    }
                });
                requestBuilder = new Request.Builder().url(request.url).post(body)
                 .removeHeader("User-Agent")
                 .addHeader("User-Agent", getUserAgent());
                okRequest = requestBuilder.build();
                // 无文件
            } else {
                // 有参数的情况,使用json格式
                RequestBody body = null;
                // Without files, params are sent as a JSON object of string values, with null
                // values turned into ""; for example {a:"1", b:null} is sent as {"a":"1","b":""}.
                if (request.params.size() > 0) {
                    MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                    JSONObject object = new JSONObject();
                    try {
                        for (String key : request.params.keySet()) {
                            String item = request.params.get(key);
                            if (item == null) {
                                item = "";
                            }
                            object.put(key, item);
                        }
                                      } catch (JSONException e) {
                                          Logger2.log(Log.ERROR, TAG, String.format("processRequest--request=%s, exception info: %s", request.toString(), e.getMessage()), e);
                                          // A JSON error stops the request with code 2 before
                                          // anything is sent.
                                          result.setResultCode(2);
                                          if (callback != null) {
                                              callback.onResult(result);
                                          }
                                          return;
                                      }
                    // Concatenating with "" uses JSONObject.toString() to produce the JSON text.
                    body = RequestBody.create(JSON, object + "");
                    requestBuilder = new Request.Builder().url(request.url).post(body)
                     .removeHeader("User-Agent")
                     .addHeader("User-Agent", getUserAgent());
                    okRequest = requestBuilder.build();
                } else {
                    // With no params and no files an empty body is sent with the POST.
                    requestBuilder = new Request.Builder().url(request.url).post(RequestBody.create(null, new byte[0]))
                     .removeHeader("User-Agent")
                     .addHeader("User-Agent", getUserAgent());
                    okRequest = requestBuilder.build();
                }
            }
        }
        
        // 请求执行
        if (okRequest == null) {
            // Reached only for a method other than GET or POST, so no request was built.
            result.setResultCode(2);
            if (callback != null) {
                callback.onResult(result);
            }
            return;
        }
        final Call call = CLIENT.newCall(okRequest);
        // Stored before enqueue so cancelCall can find the call as soon as sendRequest returns;
        // both callbacks remove the entry again.
        activeCalls.put(request.requesterId, call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Code 3 covers transport failures, including calls canceled through cancelCall,
                // because OkHttp reports a cancel to onFailure as an IOException.
                result.setResultCode(3);
                Logger2.log(Log.ERROR, TAG, String.format("processRequest--onFailure--request=%s，exception info: %s", request, e.getMessage()), e);
                getActiveCalls().remove(request.requesterId);
                if (callback != null) {
                    callback.onResult(result);
                }
            }
            
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                HttpRequestUtils.handleResponse(request, result, response);
                // Closed after parsing, by which point string() or writeFile has already consumed
                // the body.
                response.close();
                getActiveCalls().remove(request.requesterId);
                Logger2.log(Log.DEBUG, TAG, String.format("processRequest--onResponse--request=%s, response result=%s", request.toString(), result.toString()));
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }
    
    /**
     * 通过文件名获得MIME类型
     * @param path 文件路径或名称
     * @return MIME类型
     */
    public static String getMimeType(String path) {
        // Looks up the type in the JDK's file-name map by extension; an empty or null answer falls
        // back to application/octet-stream.
        String type = URLConnection.getFileNameMap().getContentTypeFor(path);
        if (TextUtils.isEmpty(type)) {
            type = "application/octet-stream";
        }
        return type;
    }
    
    /**
     * 将Http读取的内容写入本地文件中
     *
     * @param file 保存文件
     * @param result result
     */
    public static void writeFile(File file, Response response, HttpResult result) {
        // Copies the body in 10 KB chunks. A complete copy sets 0 and any exception sets 14;
        // parseResponse keeps whichever code this leaves.
        InputStream is = response.body().byteStream();
        OutputStream os = null;
        try{
            os = new FileOutputStream(file);
            byte[] buffer = new byte[10*1024];
            int length;
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
            result.setResultCode(0);
        } catch (Exception e) {
            result.setResultCode(14);
            Logger2.log(Log.ERROR, TAG, String.format("writeFile------requestId:%s--------Exception info = " + e.getMessage(), result.getRequesterId()), e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                // Close failures are only printed and do not change the result code.
                e.printStackTrace();
            }
        }
        
    }

    /**
     * SSL相关工具类
     */
    public static class SslHelper {

        /**
         * Returns the HttpsURLConnection default verifier unchanged.
         */
        public static HostnameVerifier createAcceptAllHostnameVerifier() {
            return HttpsURLConnection.getDefaultHostnameVerifier();
        }

        public static SSLSocketFactory createSslSocketFactory() {
            SSLSocketFactory sSLSocketFactory = null;
            try {
                // Passing null key and trust managers to init makes the context use the platform
                // defaults. A failure becomes a RuntimeException, and because this runs from
                // HttpRequestUtils' static block, class initialization fails with it.
                SSLContext sc = SSLContext.getInstance("SSL");
                // 使用系统默认的信任管理器校验证书
                sc.init(null, null, new SecureRandom());
                sSLSocketFactory = sc.getSocketFactory();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return sSLSocketFactory;
        }

        /**
         * Each check on the single returned manager delegates to the platform default trust
         * manager; if that manager could not be obtained, the checks throw CertificateException
         * and getAcceptedIssuers returns an empty array.
         */
        public static TrustManager[] createTrustAllManagers() {
            // Create a trust manager that validates certificate chains against the platform's default trust store
            final X509TrustManager defaultTrustManager = getDefaultTrustManager();
            final TrustManager[] trustAllCerts = new TrustManager[]{
                    new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(
                                java.security.cert.X509Certificate[] chain, String authType)
                                throws CertificateException {
                            if (defaultTrustManager == null) {
                                throw new CertificateException("No default trust manager available");
                            }
                            defaultTrustManager.checkClientTrusted(chain, authType);
                        }

                        @Override
                        public void checkServerTrusted(
                                java.security.cert.X509Certificate[] chain, String authType)
                                throws CertificateException {
                            if (defaultTrustManager == null) {
                                throw new CertificateException("No default trust manager available");
                            }
                            defaultTrustManager.checkServerTrusted(chain, authType);
                        }

                        @Override
                        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                            if (defaultTrustManager == null) {
                                return new java.security.cert.X509Certificate[]{};
                            }
                            return defaultTrustManager.getAcceptedIssuers();
                        }
                    }
            };
            return trustAllCerts;
        }

        /**
         * Returns an X509 trust manager for the platform's default trust store.
         */
        public static X509TrustManager getDefaultTrustManager() {
            X509TrustManager x509TrustManager = null;
            try {
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                        TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                // Exactly one X509TrustManager is expected. Otherwise, or on any factory error,
                // the stack trace is printed and null is returned.
                if (1 != trustManagers.length || !(trustManagers[0] instanceof X509TrustManager)) {
                    throw new IllegalStateException("Unexpected default trust managers:"
                            + Arrays.toString(trustManagers));
                }
                x509TrustManager = (X509TrustManager) trustManagers[0];
            } catch (Exception e) {
                e.printStackTrace();
                return x509TrustManager;
            }
            return x509TrustManager;
        }

        // 验证服务器证书
        public static void verifyServerCertificate(X509Certificate[] chain, String authType) throws CertificateException {
            // A null or empty chain throws IllegalArgumentException, not CertificateException.
            if (chain == null || chain.length <= 0) {
                throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
            }
            try {
                // Every trust manager from the X509 factory's default store must accept the chain,
                // and the first rejection propagates; algorithm and keystore errors are wrapped as
                // CertificateException.
                TrustManagerFactory factory = TrustManagerFactory.getInstance("X509");
                factory.init((KeyStore) null);
                if (null != factory && factory.getTrustManagers() != null) {
                    TrustManager[] trustManagers = factory.getTrustManagers();
                    for (TrustManager trustManager : trustManagers) {
                        ((X509TrustManager) trustManager).checkServerTrusted(chain, authType); // 遍历验证
                    }
                }
            } catch (NoSuchAlgorithmException e){
                throw new CertificateException(e);
            } catch (KeyStoreException e) {
                throw new CertificateException(e);
            }
        }
    }
}
