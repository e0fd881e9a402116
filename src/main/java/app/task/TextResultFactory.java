package app.task;

import android.content.Context;

import com.gartetor.loader.DataParser;
import com.gartetor.to.TMsg;

import app.async.AsyncCallback;
import app.imaging.GsonProvider;

/**
 * Like ErrorResultFactory, but the answer is parsed as a TMsg whose msg is of the given class.
 */
public class TextResultFactory<T> extends ErrorResultFactory<T> {

    public TextResultFactory(Context context, String url, Class<T> msgClass, AsyncCallback callback) {
        super(context, url, msgClass, callback);
    }

    @Override
    public Object parse(String json) {
        TMsg<T> result = GsonProvider.getGson().fromJson(json, DataParser.type(TMsg.class, itemClass));
        return result != null ? result : error("");
    }

    @Override
    public Object error(String message) {
        TMsg<T> result = new TMsg<>();
        result.setResult(0);
        result.setErrorMsg(message);
        return result;
    }
}
