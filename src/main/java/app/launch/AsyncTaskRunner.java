package app.launch;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.SparseArray;

import app.async.TaskCallback;
import app.util2.HttpUtils2;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls a url that answers {"result":n,...} in the background. The result handed to the callback
 * holds one entry: its key is n; for n 1 the value is the whole answer, otherwise the server's
 * message. A request without an answer gives null. Set post to send the url's query as a form.
 */
public class AsyncTaskRunner extends AsyncTask<String, Void, SparseArray<String>> {

    public TaskCallback taskCallback;
    public boolean post;
    // A silent runner tells no callback, for requests whose answer nobody waits for
    public boolean silent;

    public void setTaskCallback(TaskCallback taskCallback) {
        this.taskCallback = taskCallback;
    }

    public void setPost(boolean post) {
        this.post = post;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void start(String url) {
        execute(url);
    }

    public void run(String[] urls) {
        execute(urls);
    }

    @Override
    protected void onPreExecute() {
        if (!silent && taskCallback != null) {
            taskCallback.onPreExecute();
        }
    }

    @Override
    protected SparseArray<String> doInBackground(String... urls) {
        SparseArray<String> result = null;
        for (String url : urls) {
            String answer = post ? postQuery(url) : HttpUtils2.get(url);
            if (answer == null) {
                continue;
            }
            result = new SparseArray<>();
            try {
                JSONObject json = new JSONObject(answer);
                int status = json.optInt("result");
                if (status == 1) {
                    result.put(status, answer);
                } else {
                    String message = json.optString("errorMsg");
                    result.put(status, message.isEmpty() ? json.optString("msg") : message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                result.put(0, answer);
            }
        }
        return result;
    }

    /**
     * Sends the parameters of the url's query as a form to the url without its query.
     */
    private static String postQuery(String url) {
        Uri uri = Uri.parse(url);
        List<NameValuePair> params = new ArrayList<>();
        for (String name : uri.getQueryParameterNames()) {
            params.add(new BasicNameValuePair(name, uri.getQueryParameter(name)));
        }
        String base = url.contains("?") ? url.substring(0, url.indexOf('?')) : url;
        return HttpUtils2.post(base, params);
    }

    @Override
    protected void onPostExecute(SparseArray<String> result) {
        if (!silent && taskCallback != null) {
            taskCallback.onPostExecute(result);
        }
    }
}
