/*
 * Uploads one or several files as multipart form posts and reports the outcome to a LiveData
 * Observer. uploadSingle clears the batch lists and sends one request, while uploadMultiple fills
 * files, creates an empty results list and sends one request per file. Each reply goes through
 * parseResponse and handleUploadData, or through reportError when a request fails. In batch mode
 * every reply appends one entry to results, and the observer is called when that count reaches the
 * size of files. The fields files, results and call belong to the shared singleton, so starting a
 * new upload while a batch is pending replaces the state that the earlier callbacks read.
 */
package cloud.belrafen.upload;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;

import app.dalnetia.mirror.PanConfig;
import app.cloud.audio.DalneTiaFileHelper;
import app.dalnetia.api.DalneTiaApi;

import com.elnoren.android.file.UriFile;
import com.elnoren.android.media.MediaMetadata;
import com.elnoren.mobile.dalnetia.ThirdCloudData;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;

import app.base.lifecycle.AppLifecycleManager;
import app.json.GsonFactory;
import app.util2.Logger2;
import app.net.ApiClient;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.util2.StringUtils3;

/**
 * 上传管理类
 */
@SuppressWarnings("all")
public class CloudUploadManager2 {
    public static final String TAG = "g";
    /**
     * Each uploadOne overwrites this field, so in a batch it holds only the request for the file
     * enqueued last, and cancel reaches only that one.
     */
    public Call<String> call;

    public static CloudUploadManager2 instance;

    /**
     * Creates the shared instance on the first call. All callers then share the mutable fields
     * below.
     */
    public static CloudUploadManager2 getInstance() {
        if (instance == null) {
            synchronized (CloudUploadManager2.class) {
                if (instance == null) {
                    instance = new CloudUploadManager2();
                }
            }
        }
        return instance;
    }

    //上传单个文件时使用
    public void uploadSingle(final LifecycleOwner owner, String url, final UploadCallback callback, final UriFile uriFile,
                             final Observer<Result> observer) {
        // Ignored when uriFile is null. files and results are reset so the single path in
        // handleUploadData is taken.
        if (uriFile == null) return;
        files = null;
        results = null;
        if (callback != null) {
            callback.onStart();
        }
        uploadOne(owner, url, callback, uriFile, observer);
    }


    /**
     * A null value marks single mode in reportError and handleUploadData. A non-null value is the
     * batch whose size decides when the observer fires.
     */
    public List<UriFile> files = null;
    /**
     * Collects one JSONObject per finished file in a batch, including an empty object for each
     * failed file.
     */
    public List<JSONObject> results = null;

    /***
     * 上传多个文件时使用
     */

    public void uploadMultiple(final LifecycleOwner owner, String url, final UploadCallback callback, final List<UriFile> fileList, final Observer<Result> observer) {
        // results is created before any request goes out, because every callback appends to it.
        results = new ArrayList<>();    //初始化
        files = new ArrayList<>();
        // Copies the list so that later changes to fileList do not alter the expected count. An
        // empty list sends nothing, and the observer is never called.
        files.addAll(fileList);
        if (fileList.size() > 0) {
            for (UriFile uriFile : fileList) {
                uploadOne(owner, url, callback, uriFile, observer);
            }
        }
    }

    /**
     * 上传一个文件
     */

    private void uploadOne(LifecycleOwner owner, String url, final UploadCallback callback, final UriFile uriFile,
                           final Observer observer) {

        // Forwards chunk progress from UriRequestBody, which posts it on the main thread.
        RequestBody fileBody = new UriRequestBody(uriFile, new ProgressListener() {
            @Override
            public void onProgress(long bytesWritten, long contentLength, boolean last) {
                if (callback != null) {
                    callback.onProgress(bytesWritten, contentLength, last);
                }
            }
        });

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        // urlParams stays empty here.
        Map<String, String> urlParams = new HashMap<>();
        // The file is sent under "qqfile", together with the current account's puid and fixed
        // bucketName and source values.
        builder.addFormDataPart("qqfile", uriFile.getName(), fileBody)
                .addFormDataPart("puid", AccountManager.getInstance().getCurrentAccount().getPuid())
                .addFormDataPart("bucketName", "smallfiles")
                .addFormDataPart("source", "SOOC");

        // The maximum read and write timeouts keep long uploads from being cut off by a client
        // timeout.
        call = ApiClient.getInstance()
                .setReadTimeout(Integer.MAX_VALUE)
                .setWriteTimeout(Integer.MAX_VALUE)
                .setBaseUrl(PanConfig.panUrl)
                .create(DalneTiaApi.class)
                .uploadMultipartToUrlTextSecond(url, urlParams, builder.build());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A non-2xx status and an empty body both go to reportError with a fresh Result.
                if (response.isSuccessful()) {
                    if (!StringUtils3.isEmpty(response.body())) {
                        parseResponse(owner, response, uriFile, observer, callback);
                    } else {
                        Result result = new Result();
                        reportError(observer, result);
                    }
                } else {
                    Result result = new Result();
                    reportError(observer, result);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Result result = new Result();
                reportError(observer, result);
            }
        });
    }

    /**
     * Each failure adds an empty JSONObject so the batch count still reaches files.size(). Status
     * stays 1 even here. For a single upload (files null) the observer is told status 0 directly.
     */
    private void reportError(Observer observer, Result result) {
        result.setMessage("访问接口异常");
        if (files == null) {
            result.setStatus(0);
            observer.onChanged(result);
            return;
        }
        result.setStatus(1);
        results.add(new JSONObject());
        result.setData(results);
        // Example: with three files, where two succeed and one fails, the observer fires once,
        // when the third entry is added. Its data is the shared list holding all three entries.
        if (results.size() == files.size()) {
            observer.onChanged(result);
        }
    }

    private void handleUploadData(LifecycleOwner owner, Result result, ThirdCloudData data, UriFile uriFile, Observer observer) {
        // In single mode the parsed ThirdCloudData goes to the observer as-is, with the status
        // already set by parseResponse.
        if (files == null) {
            result.setData(data);
            observer.onChanged(result);
        } else {
            try {
                // Bounds are read for every file, including videos and other non-images.
                long[] metaData = getImageSize(uriFile);
                if (DalneTiaFileHelper.isVideoPath(uriFile.getName())) {
                    try {
                        // owner is cast to Context. If the cast or the metadata read fails, the
                        // inner catch only prints the error, and the duration stays whatever the
                        // parsed data held.
                        data.setDuration(MediaMetadata.extract((Context) owner, uriFile.getUri()).duration);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Each batch entry carries html, duration, the local file size, and the width and
                // height.
                JSONObject json_data = new JSONObject();
                json_data.put("html", data.getHtml());
                json_data.put("duration", data.getDuration());
                json_data.put("size", uriFile.length());
                json_data.put("width", metaData[0]);
                json_data.put("height", metaData[1]);
                results.add(json_data);
                result.setData(results);
                if (results.size() == files.size()) {
                    observer.onChanged(result);
                }
            } catch (Exception e) {
                // Any failure here, including a null data object, becomes an error entry, so the
                // batch count still advances.
                e.printStackTrace();
                reportError(observer, result);
            }
        }
    }

    private void parseResponse(LifecycleOwner owner, Response<String> response, UriFile uriFile, Observer observer, UploadCallback callback) {
        try {
            // A body that is not valid JSON falls through to the outer catch.
            JSONObject json = new JSONObject(response.body());
            Result result = new Result();
            try {
                ThirdCloudData md = null;
                // When "succ" is false, md stays null and handleUploadData fails on
                // data.getHtml(); that exception is caught there and an error entry is added for
                // the batch.
                if (json.optBoolean("succ")) {
                    result.setStatus(1);
                    // Gson maps the whole reply. A null result is replaced by an empty object so
                    // that setSize still works.
                    md = GsonFactory.fromJson(json.toString(), ThirdCloudData.class);
                    if (md == null) {
                        md = new ThirdCloudData();
                    }
                    // The size always comes from the local file, not from the server reply.
                    md.setSize(uriFile.length());
                } else {
                    result.setStatus(0);
                }
                // In single mode a false "succ" reaches the observer as status 0 with null data.
                handleUploadData(owner, result, md, uriFile, observer);
            } catch (Exception e) {
                e.printStackTrace();
                reportError(observer, result);
            }
        } catch (JSONException e1) {
            // Malformed JSON is logged and counted as one failed upload.
            Logger2.error(TAG, Log.getStackTraceString(e1));
            reportError(observer, new Result());
        }
    }


    private long[] getImageSize(UriFile uriFile) {
        long[] imageSize = new long[2];
        if (uriFile == null) {
            return imageSize;
        }
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // inJustDecodeBounds makes BitmapFactory read only the header dimensions into newOpts,
        // without allocating pixels.
        newOpts.inJustDecodeBounds = true;
        try {
            InputStream stream = AppLifecycleManager.getInstance().getApplication().getContentResolver().openInputStream(uriFile.getUri());
            BitmapFactory.decodeStream(stream, null, newOpts);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result is width at index 0 and height at index 1. A null uriFile returns both as 0.
        imageSize[0] = newOpts.outWidth;
        imageSize[1] = newOpts.outHeight;
        return imageSize;
    }


    public void cancel() {
        // call is set to null only after it has been cancelled. A call that is null or has not
        // been executed is left alone.
        if (call != null && call.isExecuted()) {
            call.cancel();
            call = null;
        }
    }

    /**
     * onStart is called only by uploadSingle. onProgress is called for each written chunk, on the
     * main thread.
     */
    public interface UploadCallback {
        void onStart();

        void onProgress(long bytesWritten, long contentLength, boolean last);
    }
}
