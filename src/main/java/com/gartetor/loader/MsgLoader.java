package com.gartetor.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import app.imaging.GsonProvider;

import com.gartetor.loader.support.DataLoader;
import com.gartetor.to.TMsg;

import errors.ErrorMessages;

/**
 * Loader that requests the "apiUrl" (or "url") of its arguments like {@link DataLoader} and
 * parses the answer {"result":1,"msg":...,"errorMsg":"..."} into a {@link TMsg} whose msg is of
 * the given class. A failed request gives result 0 with the error text in errorMsg. Every start
 * loads anew.
 */
public class MsgLoader<T> extends AsyncTaskLoader<TMsg<T>> {

    private Bundle args;
    private Class<T> clazz;

    public MsgLoader(Context context, Bundle args, Class<T> clazz) {
        super(context);
        this.args = args;
        this.clazz = clazz;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public TMsg<T> loadInBackground() {
        TMsg<T> result;
        try {
            String json = DataLoader.loadContent(args);
            result = GsonProvider.get().fromJson(json, DataParser.type(TMsg.class, clazz));
            if (result == null) {
                result = new TMsg<>();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = new TMsg<>();
            result.setResult(0);
            result.setErrorMsg(ErrorMessages.toUserMessage(e));
        }
        return result;
    }
}
