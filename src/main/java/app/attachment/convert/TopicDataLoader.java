package app.attachment.convert;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.elnoren.mobile.group.TTopicDataList;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.support.DataLoader;

import app.imaging.GsonProvider;
import errors.ErrorMessages;

/**
 * Loader that requests the "url" of its arguments and parses the answer into a
 * {@link TTopicDataList} of the given class. A failed request gives result 0 with the error text
 * in errorMsg.
 */
public class TopicDataLoader<T> extends AsyncTaskLoader<TTopicDataList<T>> {

    private Bundle args;
    private Class<T> clazz;

    public TopicDataLoader(Context context, Bundle args, Class<T> clazz) {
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
    public TTopicDataList<T> loadInBackground() {
        TTopicDataList<T> result;
        try {
            String json = DataLoader.loadContent(args);
            result = GsonProvider.get().fromJson(json, DataParser.type(TTopicDataList.class, clazz));
            if (result == null) {
                result = new TTopicDataList<>();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = new TTopicDataList<>();
            result.setResult(0);
            result.setErrorMsg(ErrorMessages.toUserMessage(e));
        }
        return result;
    }
}
