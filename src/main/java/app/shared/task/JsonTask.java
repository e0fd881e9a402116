package app.shared.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gartetor.to.TMsg;

import app.async.AsyncCallback;
import app.json.GsonFactory;
import app.util2.HttpUtils2;

import org.json.JSONObject;

/**
 * Loads a url that answers {"result":1,"msg":{...},"errorMsg":"..."} and hands the answer to the
 * callback as a TMsg whose msg is read as clazz (a JSONObject, a String or a Gson model); the
 * callback gets null when the request or the parsing fails.
 */
public class JsonTask<T> extends AsyncTask<Void, Void, TMsg<T>> {

    public Context context;
    public String url;
    public Class<T> clazz;
    public AsyncCallback callback;

    public JsonTask(Context context, String url, Class<T> clazz, AsyncCallback callback) {
        this.context = context;
        this.url = url;
        this.clazz = clazz;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    @Override
    protected TMsg<T> doInBackground(Void... voids) {
        try {
            String result = HttpUtils2.get(url);
            if (result == null) {
                return null;
            }
            JSONObject json = new JSONObject(result);
            TMsg<T> msg = new TMsg<>();
            msg.setResult(json.optInt("result"));
            msg.setErrorMsg(json.optString("errorMsg"));
            msg.setMsg(parseMsg(json));
            return msg;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private T parseMsg(JSONObject json) {
        if (json.isNull("msg")) {
            return null;
        }
        if (clazz == JSONObject.class) {
            return (T) json.optJSONObject("msg");
        }
        if (clazz == String.class) {
            return (T) json.optString("msg");
        }
        return GsonFactory.fromJson(json.optString("msg"), clazz);
    }

    @Override
    protected void onPostExecute(TMsg<T> result) {
        if (callback != null) {
            callback.onPostExecute(result);
        }
    }
}
