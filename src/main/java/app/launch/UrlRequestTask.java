package app.launch;

import android.content.Context;
import android.util.SparseArray;

import org.apache.http.NameValuePair;

import app.util2.HttpUtils2;

import java.util.List;

/**
 * Calls urls in the background for a change whose answer nobody waits for, such as pinning a
 * shelf row. Without params each url is read as AsyncTaskRunner reads it; with params they are
 * posted to each url as a form.
 */
public class UrlRequestTask extends AsyncTaskRunner {

    public List<NameValuePair> params;

    public UrlRequestTask(Context context) {
        setSilent(true);
    }

    public void setParams(List<NameValuePair> params) {
        this.params = params;
    }

    @Override
    protected SparseArray<String> doInBackground(String... urls) {
        if (params == null) {
            return super.doInBackground(urls);
        }
        for (String url : urls) {
            HttpUtils2.post(url, params);
        }
        return null;
    }
}
