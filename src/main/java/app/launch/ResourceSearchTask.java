/*
 * Fetches one URL in the background, parses the JSON page of Resource items and passes the result
 * to one AsyncCallback. doInBackground returns a ResDataList that carries either an error result
 * or a ResList with paging fields; every other outcome gives null. onPostExecute delivers the
 * result once, then drops the callback.
 */
package app.launch;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.download.MyAsyncTask;
import com.gartetor.to.ResDataList;
import com.gartetor.to.ResList;

import app.async.AsyncCallback;
import app.util2.HttpUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ResourceSearchTask extends MyAsyncTask<String, Void, Object> {

    public AsyncCallback resultCallback;

    @Override
    public void onPostExecute(Object obj) {
        super.onPostExecute(obj);
        if (resultCallback != null) {
            resultCallback.onPostExecute(obj);
        }
        // Clearing the reference makes delivery one-shot and releases the caller once the task has
        // finished.
        resultCallback = null;
    }

    @Override
    public void setCallback(AsyncCallback callback) {
        this.resultCallback = callback;
    }

    @Override
    public Object doInBackground(String... params) {
        // Only params[0] is used; any extra parameters are ignored.
        if (params != null) {
            if (params.length > 0) {
                String url = params[0];
                String response = HttpUtils2.requestString(url, true);
                ResDataList<ResList<Resource>> dataList = new ResDataList<ResList<Resource>>();
                ResList<Resource> data = new ResList<Resource>();
                List<Resource> list = new ArrayList<Resource>();
                try {
                    JSONObject object = new JSONObject(response);
                    int page = object.optInt("cpage");
                    int totalPage = object.optInt("totalPage");
                    int result = object.optInt("result");
                    long lastRequestTime = object.optLong("lastRequestTime");
                    int pid = object.optInt("cpid");

                    // A result of 0, or a missing result (optInt defaults to 0), is returned as an
                    // error that carries errorMsg and no data.
                    if (result == 0) {
                        dataList.setResult(result);
                        dataList.setErrorMsg(object.optString("errorMsg"));
                        return dataList;
                    }
                    // ResourceParser fills the list from the raw response. Only a return of 1 with
                    // at least one item produces data, so an empty page yields null just like a
                    // failure.
                    int res = ResourceParser.parse(response, list);
                    if (res == 1) {
                        if (!list.isEmpty()) {
                            data.setPage(page);
                            data.setList(list);
                            data.setPageCount(totalPage);
                            data.setPid(pid);
                            data.setLastRequestTime(lastRequestTime);
                            dataList.setData(data);
                            dataList.setResult(res);
                            return dataList;
                        }
                    }
                } catch (Exception e) {
                    // Any JSON or parse exception is logged and falls through to the null return.
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
