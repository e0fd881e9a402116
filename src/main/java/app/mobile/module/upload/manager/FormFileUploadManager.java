package app.mobile.module.upload.manager;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.ContentResolver;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.android.file.UriFile;
import com.gartetor.loader.Result;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.base.lifecycle.AppLifecycleManager;
import app.http.callback.ProgressListener;
import app.http.upload.ProgressRequestBody;
import app.net.ApiClient;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.Okio;
import okio.Source;

/**
 * Uploads picked files to a form upload address of a web page: all files go in one multipart POST
 * (each as a "file" part). The listener hears the start and the bytes sent; the observer gets a
 * Result whose data is the list of JSON objects the server answered (one object, or each item of an
 * array), status 1 on success and 0 on failure.
 */
public class FormFileUploadManager {

    public interface UploadListener {
        void onStart();

        void onProgress(long current, long total, boolean isFinish);
    }

    private static volatile FormFileUploadManager instance;

    public final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(ApiClient.HOST_OVERRIDE).build();
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static FormFileUploadManager getInstance() {
        if (instance == null) {
            synchronized (FormFileUploadManager.class) {
                if (instance == null) {
                    instance = new FormFileUploadManager();
                }
            }
        }
        return instance;
    }

    public void uploadSingle(LifecycleOwner owner, String url, UploadListener listener, UriFile file,
                             Observer<Result> observer) {
        uploadMultiple(owner, url, listener, Collections.singletonList(file), observer);
    }

    public void uploadMultiple(LifecycleOwner owner, final String url, final UploadListener listener,
                               final List<UriFile> files, Observer<Result> observer) {
        final MutableLiveData<Result> liveData = new MutableLiveData<>();
        liveData.observe(owner, observer);
        if (listener != null) {
            listener.onStart();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                liveData.postValue(upload(url, listener, files));
            }
        });
    }

    private Result upload(String url, final UploadListener listener, List<UriFile> files) {
        Result result = new Result();
        result.setStatus(Result.STATUS_FAILED);
        ContentResolver resolver = AppLifecycleManager.getInstance().getApplication().getContentResolver();
        try {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (UriFile file : files) {
                builder.addFormDataPart("file", file.getName(), readBody(resolver, file));
            }
            RequestBody body = new ProgressRequestBody(builder.build(), new ProgressListener() {
                @Override
                public void onProgress(long total, long current) {
                    postProgress(listener, current, total);
                }
            });
            Request request = new Request.Builder().url(url).post(body).build();
            Response response = client.newCall(request).execute();
            try {
                String text = response.body() == null ? null : response.body().string();
                result.setRawData(text);
                if (!response.isSuccessful() || text == null) {
                    result.setMessage(response.message());
                    return result;
                }
                result.setData(parseItems(text));
                result.setStatus(Result.STATUS_SUCCESS);
            } finally {
                response.close();
            }
        } catch (IOException | JSONException | RuntimeException e) {
            e.printStackTrace();
            result.setMessage(e.getMessage());
        }
        return result;
    }

    private static ArrayList<JSONObject> parseItems(String text) throws JSONException {
        ArrayList<JSONObject> items = new ArrayList<>();
        String trimmed = text.trim();
        if (trimmed.startsWith("[")) {
            JSONArray array = new JSONArray(trimmed);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    items.add(item);
                }
            }
        } else {
            items.add(new JSONObject(trimmed));
        }
        return items;
    }

    private static RequestBody readBody(ContentResolver resolver, UriFile file) throws IOException {
        InputStream in = resolver.openInputStream(file.getUri());
        if (in == null) {
            throw new IOException("cannot open " + file.getUri());
        }
        Buffer buffer = new Buffer();
        Source source = Okio.source(in);
        try {
            buffer.writeAll(source);
        } finally {
            source.close();
        }
        String mimeType = file.getMimeType();
        MediaType type = mimeType == null ? null : MediaType.parse(mimeType);
        return RequestBody.create(type, buffer.readByteArray());
    }

    private void postProgress(final UploadListener listener, final long current, final long total) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(current, total, current >= total);
            }
        });
    }
}
