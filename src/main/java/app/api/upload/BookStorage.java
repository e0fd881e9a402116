package app.api.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.net.ApiClient;
import cloud.belrafen.upload.FileRequestBody;
import cloud.belrafen.upload.ProgressListener;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Uploads form fields and files as one multipart POST per flag, retrying a failed request up to
 * failedRetry more times. Listeners and running calls are kept statically, so the other calls
 * reach an upload by its flag alone.
 */
public class BookStorage {

    public static final Map<String, List<UploadListener>> listeners = new ConcurrentHashMap<>();
    public static final Map<String, Call> calls = new ConcurrentHashMap<>();
    public static OkHttpClient client;

    public final Context context;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BookStorage(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder().addInterceptor(ApiClient.HOST_OVERRIDE).build();
        }
        return client;
    }

    public void upload(final String flag, String url, Map<String, String> params, Map<String, File> files,
                       Map<String, String> headers, int failedRetry, UploadListener... callback) {
        if (callback != null) {
            for (UploadListener l : callback) {
                addListener(flag, l);
            }
        }
        if (isUploading(flag)) {
            return;
        }
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                body.addFormDataPart(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        if (files != null) {
            for (Map.Entry<String, File> e : files.entrySet()) {
                body.addFormDataPart(e.getKey(), e.getValue().getName(), new FileRequestBody(e.getValue(), new ProgressListener() {
                    @Override
                    public void onProgress(long bytesWritten, long contentLength, boolean last) {
                        for (UploadListener l : getListeners(flag)) {
                            l.onProgress(flag, bytesWritten, contentLength);
                        }
                    }
                }));
            }
        }
        Request.Builder request = new Request.Builder().url(url).post(body.build());
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                request.header(e.getKey(), e.getValue());
            }
        }
        for (UploadListener l : getListeners(flag)) {
            l.onStart(flag);
        }
        send(flag, request.build(), failedRetry);
    }

    private void send(final String flag, final Request request, final int retriesLeft) {
        Call call = getClient().newCall(request);
        calls.put(flag, call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finished(call, flag, request, retriesLeft, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text;
                try {
                    text = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    response.close();
                    finished(call, flag, request, retriesLeft, null, e);
                    return;
                }
                boolean ok = response.isSuccessful();
                response.close();
                finished(call, flag, request, retriesLeft, ok ? text : null,
                        ok ? null : new IOException("upload failed: " + response.code()));
            }
        });
    }

    private void finished(Call call, final String flag, Request request, int retriesLeft, final String response, final Throwable error) {
        // A paused or cancelled upload has dropped its call and reports nothing more.
        if (call.isCanceled() || calls.get(flag) != call) {
            return;
        }
        if (error != null && retriesLeft > 0) {
            send(flag, request, retriesLeft - 1);
            return;
        }
        calls.remove(flag);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (UploadListener l : getListeners(flag)) {
                    if (error == null) {
                        l.onSuccess(flag, response);
                    } else {
                        l.onFailure(flag, error);
                    }
                }
                listeners.remove(flag);
            }
        });
    }

    public static List<UploadListener> getListeners(String flag) {
        List<UploadListener> list = listeners.get(flag);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(flag, list);
        }
        return list;
    }

    /**
     * Stops the upload and forgets its listeners.
     */
    public static void cancel(String flag) {
        pause(flag);
        listeners.remove(flag);
    }

    public static boolean isUploading(String flag) {
        return calls.containsKey(flag);
    }

    /**
     * Stops the upload; its listeners stay for the next upload under the same flag.
     */
    public static void pause(String flag) {
        Call call = calls.remove(flag);
        if (call != null) {
            call.cancel();
        }
        for (UploadListener l : getListeners(flag)) {
            l.onStop(flag);
        }
    }

    public static void addListener(String flag, UploadListener listener) {
        if (listener != null && !getListeners(flag).contains(listener)) {
            getListeners(flag).add(listener);
        }
    }

    /**
     * Makes the listener the only one of the flag.
     */
    public static void setListener(String flag, UploadListener listener) {
        getListeners(flag).clear();
        addListener(flag, listener);
    }

    public static void stopAll() {
        for (String flag : calls.keySet()) {
            pause(flag);
        }
    }
}
