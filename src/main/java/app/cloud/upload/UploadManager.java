package app.cloud.upload;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.elnoren.android.file.UriFile;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.base.lifecycle.AppLifecycleManager;
import app.dalnetia.api.DalneTiaApi;
import app.dalnetia.api.TokenInterceptor;
import app.dalnetia.mirror.PanConfig;
import app.imaging.GsonProvider;
import app.net.ApiClient;
import app.util2.StringUtils3;
import cloud.belrafen.upload.ProgressListener;
import cloud.belrafen.upload.UriRequestBody;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Uploads one local file into the user's cloud disk (the root folder, or the folder given by its
 * resid), reporting progress to an UploadListener and the outcome as a Result (status 1 with the
 * stored DalneTiaFile1 as data, status 0 with the server's message otherwise). One upload runs at
 * a time; cancel() stops it.
 */
public class UploadManager {

    public static volatile UploadManager instance;

    public Call<String> currentCall;
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public static UploadManager getInstance() {
        if (instance == null) {
            synchronized (UploadManager.class) {
                if (instance == null) {
                    instance = new UploadManager();
                }
            }
        }
        return instance;
    }

    public interface UploadListener {
        void onProgress(long progress, long total, boolean done);

        void onStart();
    }

    public void upload(LifecycleOwner owner, UploadListener listener, Uri uri, Observer<Object> observer) {
        upload(owner, listener, uri, null, observer);
    }

    /**
     * folderId is the resid of the target folder; null or blank uploads into the root folder.
     */
    public void upload(LifecycleOwner owner, final UploadListener listener, Uri uri, final String folderId,
                       final Observer<Object> observer) {
        if (uri == null) {
            return;
        }
        if (listener != null) {
            listener.onStart();
        }
        UriFile.factory().createLoader().loadUriFile(AppLifecycleManager.getInstance().getApplication(), uri)
                .observe(owner, new Observer<UriFile>() {
                    @Override
                    public void onChanged(@Nullable UriFile uriFile) {
                        if (uriFile == null) {
                            notifyResult(observer, failure("file not found"));
                            return;
                        }
                        sendFile(uriFile, listener, folderId, observer);
                    }
                });
    }

    private void sendFile(UriFile uriFile, final UploadListener listener, String folderId, final Observer<Object> observer) {
        UriRequestBody fileBody = new UriRequestBody(uriFile, new ProgressListener() {
            @Override
            public void onProgress(long bytesWritten, long contentLength, boolean last) {
                if (listener != null) {
                    listener.onProgress(bytesWritten, contentLength, last);
                }
            }
        });
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", uriFile.getName(), fileBody)
                .addFormDataPart("puid", puid)
                .build();
        Map<String, String> params = new HashMap<>();
        params.put("puid", puid);
        if (!StringUtils3.isBlank(folderId)) {
            params.put("fldid", folderId);
        }
        cancel();
        currentCall = ApiClient.getInstance().setInterceptors(new Interceptor[]{new TokenInterceptor()})
                .setReadTimeout(Integer.MAX_VALUE)
                .setWriteTimeout(Integer.MAX_VALUE)
                .setBaseUrl(PanConfig.panUrl)
                .create(DalneTiaApi.class)
                .uploadFileParts(body, params);
        currentCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                currentCall = null;
                if (!response.isSuccessful() || StringUtils3.isEmpty(response.body())) {
                    notifyResult(observer, failure("upload failed (" + response.code() + ")"));
                    return;
                }
                notifyResult(observer, parseResult(response.body()));
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (currentCall == call) {
                    currentCall = null;
                }
                if (!call.isCanceled()) {
                    notifyResult(observer, failure(t.getMessage()));
                }
            }
        });
    }

    /**
     * The answer is {"result":true,"msg":"...","data":{...file...}}.
     */
    private Result parseResult(String json) {
        try {
            JSONObject object = new JSONObject(json);
            Result result = new Result();
            boolean success = object.optBoolean("result");
            result.setStatus(success ? 1 : 0);
            result.setMessage(object.optString("msg"));
            JSONObject data = object.optJSONObject("data");
            if (success && data != null) {
                result.setData(GsonProvider.getGson().fromJson(data.toString(), DalneTiaFile1.class));
            }
            return result;
        } catch (Exception e) {
            return failure(e.getMessage());
        }
    }

    private Result failure(String message) {
        Result result = new Result();
        result.setStatus(0);
        result.setMessage(message);
        return result;
    }

    private void notifyResult(final Observer<Object> observer, final Result result) {
        if (observer == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                observer.onChanged(result);
            }
        });
    }

    public void cancel() {
        Call<String> call = currentCall;
        currentCall = null;
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
    }
}
