package app.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.gartetor.loader.DataParser;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.to.TDataList;

import org.apache.http.NameValuePair;

import app.async.AsyncCallback;
import app.base.task.ApiRequest;
import app.imaging.GsonProvider;

import errors.ErrorMessages;

import java.util.HashMap;
import java.util.List;

/**
 * Requests a url in the background (GET, or POST with form params) and hands the answer, parsed
 * as a TDataList of the item class, to the callback on the main thread. A failed request gives a
 * TDataList with result 0 and the error text.
 */
public class ErrorResultFactory<T> extends AsyncTask<String, Object, Object> {

    public Context context;
    public String url;
    public List<NameValuePair> params;
    public Class<T> itemClass;
    public AsyncCallback callback;

    public ErrorResultFactory(Context context, String url, Class<T> itemClass, AsyncCallback callback) {
        this(context, url, null, itemClass, callback);
    }

    public ErrorResultFactory(Context context, String url, List<NameValuePair> params, Class<T> itemClass, AsyncCallback callback) {
        this.context = context;
        this.url = url;
        this.params = params;
        this.itemClass = itemClass;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    @Override
    protected Object doInBackground(String... strings) {
        try {
            return parse(load(url, params));
        } catch (Exception e) {
            e.printStackTrace();
            return error(ErrorMessages.toUserMessage(e));
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (callback != null) {
            callback.onPostExecute(result);
        }
    }

    /**
     * The answer text of the url; params, when given, are posted as a form.
     */
    public static String load(String url, List<NameValuePair> params) throws Exception {
        Bundle args = new Bundle();
        args.putString(DataLoader.KEY_API_URL, ApiRequest.resolveUrl(url));
        if (params != null) {
            HashMap<String, String> fields = new HashMap<>();
            for (NameValuePair pair : params) {
                fields.put(pair.getName(), pair.getValue());
            }
            args.putSerializable(DataLoader.KEY_FIELDS_MAP, fields);
        }
        return DataLoader.loadContent(args);
    }

    public Object parse(String json) {
        TDataList<T> result = GsonProvider.getGson().fromJson(json, DataParser.type(TDataList.class, itemClass));
        return result != null ? result : error("");
    }

    public Object error(String message) {
        TDataList<T> result = new TDataList<>();
        result.setResult(0);
        result.setErrorMsg(message);
        return result;
    }
}
