package com.gartetor.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import app.imaging.GsonProvider;

import com.gartetor.loader.support.DataLoader;
import com.gartetor.to.TData;

import errors.ErrorMessages;

/**
 * Loader that requests the "apiUrl" of its arguments like {@link DataLoader} and parses the
 * answer {"result":1,"msg":"...","errorMsg":"...","data":...} into a {@link TData} of the given
 * class. A failed request gives result 0 with the error text in errorMsg.
 */
public class DepDataLoader<T> extends AsyncTaskLoader<TData<T>> {

    private Bundle args;
    private Class<T> clazz;
    private TData<T> data;

    public DepDataLoader(Context context, Bundle args, Class<T> clazz) {
        super(context);
        this.args = args;
        this.clazz = clazz;
    }

    @Override
    protected void onStartLoading() {
        if (data != null) {
            deliverResult(data);
        }
        if (takeContentChanged() || data == null) {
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
    public void deliverResult(TData<T> data) {
        this.data = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    public TData<T> loadInBackground() {
        TData<T> result;
        try {
            String json = DataLoader.loadContent(args);
            result = GsonProvider.get().fromJson(json, DataParser.type(TData.class, clazz));
            if (result == null) {
                result = new TData<>();
            }
            result.setJson(json);
        } catch (Exception e) {
            e.printStackTrace();
            result = new TData<>();
            result.setResult(0);
            result.setErrorMsg(ErrorMessages.toUserMessage(e));
        }
        return result;
    }
}
