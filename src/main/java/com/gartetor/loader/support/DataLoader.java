package com.gartetor.loader.support;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.gartetor.loader.Result;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.base.task.ApiRequest;
import errors.ErrorMessages;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Loader that requests the "apiUrl" (or "url") of its arguments (GET, or POST with the "fieldsMap" form
 * fields and "filesMap" files) and hands the answer text to its {@link OnCompleteListener} on the
 * loader thread. With an {@link OnLoadingListener} set, that listener does the work instead.
 */
public class DataLoader extends AsyncTaskLoader<Result> {

    public static final String KEY_API_URL = "apiUrl";
    /** The name some callers give the same argument. */
    public static final String KEY_URL = "url";
    public static final String KEY_FIELDS_MAP = "fieldsMap";
    public static final String KEY_FILES_MAP = "filesMap";

    private static OkHttpClient client;

    private Bundle args;
    private Result result;
    private OnCompleteListener onCompleteListener;
    private OnLoadingListener onLoadingListener;

    public DataLoader(Context context, Bundle args) {
        super(context);
        this.args = args;
    }

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    public void setOnLoadingListener(OnLoadingListener onLoadingListener) {
        this.onLoadingListener = onLoadingListener;
    }

    public Bundle getArgs() {
        return args;
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        result = null;
    }

    @Override
    public void deliverResult(Result data) {
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    public Result loadInBackground() {
        Result result = new Result();
        if (onLoadingListener != null) {
            onLoadingListener.onLoadingInBackground(this, result);
            return result;
        }
        try {
            result.setRawData(loadContent(args));
            result.setStatus(1);
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
            result.setMessage(ErrorMessages.toUserMessage(e));
            return result;
        }
        if (onCompleteListener != null) {
            onCompleteListener.onCompleteInBackground(getContext(), getId(), result);
        }
        return result;
    }

    /**
     * Sends the request the arguments describe and returns the answer text.
     */
    @SuppressWarnings("unchecked")
    public static String loadContent(Bundle args) throws IOException {
        String url = args != null ? args.getString(KEY_API_URL, args.getString(KEY_URL)) : null;
        if (url == null) {
            throw new IOException("no apiUrl");
        }
        Map<String, String> fields = (Map<String, String>) args.getSerializable(KEY_FIELDS_MAP);
        Map<String, File> files = (Map<String, File>) args.getSerializable(KEY_FILES_MAP);
        Request.Builder builder = new Request.Builder().url(ApiRequest.resolveUrl(url));
        if (files != null && !files.isEmpty()) {
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (fields != null) {
                for (Map.Entry<String, String> field : fields.entrySet()) {
                    body.addFormDataPart(field.getKey(), field.getValue() != null ? field.getValue() : "");
                }
            }
            for (Map.Entry<String, File> file : files.entrySet()) {
                body.addFormDataPart(file.getKey(), file.getValue().getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file.getValue()));
            }
            builder.post(body.build());
        } else if (fields != null) {
            FormBody.Builder body = new FormBody.Builder();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                body.add(field.getKey(), field.getValue() != null ? field.getValue() : "");
            }
            builder.post(body.build());
        }
        try (Response response = getClient().newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body() != null ? response.body().string() : null;
        }
    }

    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * Parses the answer on the loader thread, filling the result before it is delivered.
     */
    public interface OnCompleteListener {
        void onCompleteInBackground(Context context, int id, Result result);
    }

    /**
     * Does the loader's whole work on the loader thread in place of the request.
     */
    public interface OnLoadingListener {
        void onLoadingInBackground(DataLoader loader, Result result);
    }
}
