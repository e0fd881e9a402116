package app.core.api.upload;

import android.os.AsyncTask;

import com.elnoren.upload.entity.UploadFileInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import app.async.AsyncCallback;
import app.core.page.model.PageResult;
import app.util2.HttpUtils2;

/**
 * Loads one page of the upload history. Each record goes to the callback's onUpdateProgress as an
 * UploadFileInfo; onPostExecute gets the PageResult, or null when the request or parsing fails.
 * Answer layout (inferred): {"result":1,"page":1,"allCount":25,"list":[{"title","author",
 * "abstracts","type","uploadTime"}]}.
 */
public class LoadRecordsTask extends AsyncTask<String, UploadFileInfo, PageResult> {

    public AsyncCallback callback;

    public LoadRecordsTask(AsyncCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    @Override
    protected PageResult doInBackground(String... urls) {
        try {
            String result = HttpUtils2.get(urls[0]);
            if (result == null) {
                return null;
            }
            JSONObject json = new JSONObject(result);
            PageResult page = new PageResult();
            page.setPage(json.optInt("page", 1));
            page.setTotalCount(json.optInt("allCount"));
            JSONArray list = json.optJSONArray("list");
            if (list != null) {
                for (int i = 0; i < list.length() && !isCancelled(); i++) {
                    JSONObject obj = list.optJSONObject(i);
                    if (obj == null) {
                        continue;
                    }
                    UploadFileInfo info = new UploadFileInfo();
                    info.setUpid(obj.optString("id"));
                    info.setTitle(obj.optString("title"));
                    info.setAutor(obj.optString("author"));
                    info.setAbstracts(obj.optString("abstracts"));
                    info.setFileType(obj.optInt("type"));
                    info.setUploadTime(obj.optLong("uploadTime"));
                    publishProgress(info);
                }
            }
            return page;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(UploadFileInfo... values) {
        if (callback != null) {
            callback.onUpdateProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(PageResult result) {
        if (callback != null) {
            callback.onPostExecute(result);
        }
    }
}
