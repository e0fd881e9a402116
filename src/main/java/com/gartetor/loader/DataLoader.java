package com.gartetor.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;

import errors.ErrorMessages;

/**
 * Framework-loader twin of {@link com.gartetor.loader.support.DataLoader}, for screens that use
 * android.app.LoaderManager: it requests the "apiUrl" of its arguments (POST with "fieldsMap" and
 * "filesMap" when given) and hands the answer text to its {@link OnCompleteListener} on the loader
 * thread. With an {@link OnLoadingListener} set, that listener does the work instead.
 */
public class DataLoader extends AsyncTaskLoader<Result> {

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
            result.setRawData(com.gartetor.loader.support.DataLoader.loadContent(args));
            result.setStatus(1);
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
            result.setMessage(ErrorMessages.toUserMessage(e));
            return result;
        }
        if (onCompleteListener != null) {
            onCompleteListener.onCompleteInBackground(getId(), result);
        }
        return result;
    }

    /**
     * Parses the answer on the loader thread, filling the result before it is delivered.
     */
    public interface OnCompleteListener {
        void onCompleteInBackground(int id, Result result);
    }

    /**
     * Does the loader's whole work on the loader thread in place of the request.
     */
    public interface OnLoadingListener {
        void onLoadingInBackground(DataLoader loader, Result result);
    }
}
