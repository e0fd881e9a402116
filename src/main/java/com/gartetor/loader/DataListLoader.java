package com.gartetor.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import app.imaging.GsonProvider;

import com.gartetor.loader.support.DataLoader;
import com.gartetor.to.TDataList;

import errors.ErrorMessages;

/**
 * Loader that requests the "apiUrl" of its arguments like {@link DataLoader} and parses the
 * answer {"result":1,"msg":"...","errorMsg":"...","data":{"list":[...]}} into a {@link TDataList}
 * of the given class. A failed request gives result 0 with the error text in errorMsg. With
 * keepResult the loaded list is delivered again when the loader restarts; without it every start
 * loads anew.
 */
public class DataListLoader<T> extends AsyncTaskLoader<TDataList<T>> {

    private Bundle args;
    private Class<T> clazz;
    private boolean keepResult;
    private TDataList<T> data;

    public DataListLoader(Context context, Bundle args, Class<T> clazz, boolean keepResult) {
        super(context);
        this.args = args;
        this.clazz = clazz;
        this.keepResult = keepResult;
    }

    @Override
    protected void onStartLoading() {
        if (keepResult && data != null) {
            deliverResult(data);
        }
        if (takeContentChanged() || data == null || !keepResult) {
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
        data = null;
    }

    @Override
    public void deliverResult(TDataList<T> data) {
        this.data = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    public TDataList<T> loadInBackground() {
        TDataList<T> result;
        try {
            String json = DataLoader.loadContent(args);
            result = GsonProvider.get().fromJson(json, DataParser.type(TDataList.class, clazz));
            if (result == null) {
                result = new TDataList<>();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = new TDataList<>();
            result.setResult(0);
            result.setErrorMsg(ErrorMessages.toUserMessage(e));
        }
        return result;
    }
}
