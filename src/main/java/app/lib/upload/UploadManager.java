package app.lib.upload;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.upload.entity.UploadFileInfo;
import com.elnoren.upload.service.UploadActions;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.reader.download.DownloadListener;
import app.net.ApiClient;
import broadcast.PermissionNames;
import cloud.belrafen.upload.FileRequestBody;
import cloud.belrafen.upload.ProgressListener;
import core.app.upload.db.UploadRecordDao;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Uploads book and audio files of the upload form: one multipart POST per task, keyed by the
 * upload id. Listeners and running calls are kept statically so the binder can reach them by id.
 */
public class UploadManager {

    public static final Map<String, List<DownloadListener>> listeners = new ConcurrentHashMap<>();
    public static final Map<String, Call> calls = new ConcurrentHashMap<>();
    public static OkHttpClient client;

    public final Context context;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public UploadManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder().addInterceptor(ApiClient.HOST_OVERRIDE).build();
        }
        return client;
    }

    public void upload(final UploadFileInfo fi, DownloadListener... ls) {
        final String taskId = fi.getUpid();
        if (ls != null) {
            for (DownloadListener l : ls) {
                addListener(taskId, l);
            }
        }
        if (isUploading(taskId)) {
            return;
        }
        File file = new File(fi.getLocalPath());
        // Form field names of the upload-custom page (names inferred).
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("title", fi.getTitle() == null ? "" : fi.getTitle())
                .addFormDataPart("author", fi.getAutor() == null ? "" : fi.getAutor())
                .addFormDataPart("abstracts", fi.getAbstracts() == null ? "" : fi.getAbstracts())
                .addFormDataPart("type", String.valueOf(fi.getFileType()))
                .addFormDataPart("file", file.getName(), new FileRequestBody(file, new ProgressListener() {
                    @Override
                    public void onProgress(long bytesWritten, long contentLength, boolean last) {
                        for (DownloadListener l : getListeners(taskId)) {
                            l.onProgress(taskId, bytesWritten, contentLength, 0);
                        }
                    }
                }))
                .build();
        Request request = new Request.Builder().url(fi.getUploadUrl()).post(body).build();
        Call call = getClient().newCall(request);
        calls.put(taskId, call);
        for (DownloadListener l : getListeners(taskId)) {
            l.onStart2();
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                calls.remove(taskId);
                if (call.isCanceled()) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (DownloadListener l : getListeners(taskId)) {
                            l.onError3(taskId, e);
                        }
                        sendUpdate();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                calls.remove(taskId);
                final boolean ok = response.isSuccessful();
                response.close();
                // A finished upload leaves the pending records; a failed one stays for a retry.
                if (ok) {
                    fi.setUploadTime(System.currentTimeMillis());
                    UploadRecordDao.getInstance(context).deleteUpload(taskId);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (DownloadListener l : getListeners(taskId)) {
                            if (ok) {
                                l.onComplete(taskId);
                            } else {
                                l.onError3(taskId, new IOException("upload failed"));
                            }
                        }
                        if (ok) {
                            listeners.remove(taskId);
                        }
                        sendUpdate();
                    }
                });
            }
        });
    }

    public void sendUpdate() {
        context.sendBroadcast(new Intent(UploadActions.UPLOAD_UPDATE), PermissionNames.buildBroadcastPermission(context));
    }

    public static List<DownloadListener> getListeners(String taskId) {
        List<DownloadListener> list = listeners.get(taskId);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(taskId, list);
        }
        return list;
    }

    public static void cancelUpload(String taskId) {
        Call call = calls.remove(taskId);
        if (call != null) {
            call.cancel();
        }
        for (DownloadListener l : getListeners(taskId)) {
            l.onCancel(taskId);
        }
        listeners.remove(taskId);
    }

    public static boolean isUploading(String taskId) {
        return calls.containsKey(taskId);
    }

    public static void stopUpload(String taskId) {
        Call call = calls.remove(taskId);
        if (call != null) {
            call.cancel();
        }
        for (DownloadListener l : getListeners(taskId)) {
            l.onPause2(taskId);
        }
    }

    public static void removeListener(String taskId, DownloadListener listener) {
        getListeners(taskId).remove(listener);
    }

    public static void addListener(String taskId, DownloadListener listener) {
        if (listener != null && !getListeners(taskId).contains(listener)) {
            getListeners(taskId).add(listener);
        }
    }

    public static void release() {
        for (Call call : calls.values()) {
            call.cancel();
        }
        calls.clear();
        listeners.clear();
    }
}
