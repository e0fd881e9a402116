package com.calvodor.android.http;

import com.calvodor.sdkbase.HttpCallback;
import com.calvodor.sdkbase.Progress;
import com.calvodor.sdkbase.Request;
import com.calvodor.sdkbase.Result;
import com.calvodor.sdkbase.ZalveToLog;

import app.net.ApiClient;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one Request over okhttp on the calling thread and hands the Result to the request's
 * callback. Params go in the query for GET and as a form for POST; a POST with files is sent as
 * multipart, reporting its upload progress.
 */
public class RequestTask implements Runnable {

    public static final String TAG = "RequestTask";

    public static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    public static OkHttpClient client;

    /**
     * One client for all requests of the SDK, so they share the connection pool.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .addInterceptor(ApiClient.HOST_OVERRIDE)
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    public final Request request;

    public RequestTask(Request request) {
        this.request = request;
    }

    @Override
    public void run() {
        Result result = execute();
        HttpCallback callback = request.mHttpCallback;
        // A canceled request reports nothing.
        if (!request.canceled && callback != null) {
            callback.onThreadResponse(result);
        }
    }

    /**
     * Sends the request and waits for the answer.
     */
    public Result execute() {
        Result result = new Result(request);
        if (request.host == null) {
            ZalveToLog.w(TAG, "execute--no host for " + request.url);
            return result;
        }
        try {
            Call call = getClient().newCall(buildHttpRequest());
            request.call = call;
            if (request.canceled) {
                call.cancel();
            }
            Response response = call.execute();
            try {
                result.httpCode = response.code();
                result.jsonResult = response.body() != null ? response.body().string() : null;
            } finally {
                response.close();
            }
            if (response.isSuccessful()) {
                result.resultCode = parseResultCode(result.jsonResult);
            } else {
                result.resultCode = result.httpCode;
            }
        } catch (SocketTimeoutException e) {
            ZalveToLog.w(TAG, "execute--timeout, url=" + request.url, e);
            result.resultCode = Result.CODE_TIMEOUT;
        } catch (IOException e) {
            ZalveToLog.w(TAG, "execute--io error, url=" + request.url, e);
            result.resultCode = Result.CODE_IO_ERROR;
        } finally {
            request.call = null;
        }
        return result;
    }

    /**
     * The "code" of the answer's JSON; an answer that is not JSON counts as a communication error.
     */
    public static int parseResultCode(String body) {
        if (body == null) {
            return Result.CODE_IO_ERROR;
        }
        try {
            return new JSONObject(body).optInt("code", Result.CODE_IO_ERROR);
        } catch (JSONException e) {
            ZalveToLog.w(TAG, "parseResultCode--not json: " + body);
            return Result.CODE_IO_ERROR;
        }
    }

    public okhttp3.Request buildHttpRequest() {
        HttpUrl url = HttpUrl.get(request.getUri());
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        if (request.method == Request.Method.GET) {
            HttpUrl.Builder urlBuilder = url.newBuilder();
            if (request.params != null) {
                for (Map.Entry<String, String> entry : request.params.entrySet()) {
                    urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            return builder.url(urlBuilder.build()).get().build();
        }
        RequestBody body;
        if (request.files != null && !request.files.isEmpty()) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (request.params != null) {
                for (Map.Entry<String, String> entry : request.params.entrySet()) {
                    multipart.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
            }
            for (Map.Entry<String, File> entry : request.files.entrySet()) {
                File file = entry.getValue();
                multipart.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(OCTET_STREAM, file));
            }
            body = new ProgressRequestBody(multipart.build());
        } else {
            FormBody.Builder form = new FormBody.Builder();
            if (request.params != null) {
                for (Map.Entry<String, String> entry : request.params.entrySet()) {
                    form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
            }
            body = form.build();
        }
        return builder.url(url).post(body).build();
    }

    /**
     * Reports the share of the body written so far to the request's callback, once per whole
     * percent.
     */
    public class ProgressRequestBody extends RequestBody {

        public final RequestBody delegate;

        public ProgressRequestBody(RequestBody delegate) {
            this.delegate = delegate;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            Sink counting = new ForwardingSink(sink) {
                long written;
                int lastValue = -1;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    HttpCallback callback = request.mHttpCallback;
                    if (total > 0 && callback != null) {
                        int value = (int) (written * 100 / total);
                        if (value != lastValue) {
                            lastValue = value;
                            callback.onThreadProgress(new Progress(request.requesterId, value));
                        }
                    }
                }
            };
            BufferedSink buffered = Okio.buffer(counting);
            delegate.writeTo(buffered);
            buffered.flush();
        }
    }
}
