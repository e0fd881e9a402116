package app.request;

import android.os.AsyncTask;

import app.async.AsyncCallback;
import app.util2.HttpUtils2;

import org.json.JSONObject;

/**
 * Calls a url that answers {"result":n,...} and hands n to the callback as an Integer; 0 when the
 * request fails or the answer is not JSON.
 */
public class RequestTask2 extends AsyncTask<String, Void, Integer> {

    public AsyncCallback callback;

    public void setCallback(AsyncCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    @Override
    protected Integer doInBackground(String... urls) {
        try {
            String result = HttpUtils2.get(urls[0]);
            if (result == null) {
                return 0;
            }
            return new JSONObject(result).optInt("result", 0);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (callback != null) {
            callback.onPostExecute(result);
        }
    }
}
