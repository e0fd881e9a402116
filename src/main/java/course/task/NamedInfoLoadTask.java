/*
 * Loads the category list in the background and forwards each parsed NamedInfo to the
 * AsyncCallback one at a time, then passes on the PageResult when done. Without a callback the
 * task still runs but reports nothing.
 */
package course.task;

import com.gartetor.document.NamedInfo;
import com.elnoren.download.MyAsyncTask;

import app.async.AsyncCallback;
import app.util2.Logger2;
import app.api.ApiUrls2;
import app.mobile.video.model.PageResult;

import java.util.ArrayList;
import java.util.List;

public class NamedInfoLoadTask extends MyAsyncTask<Void, NamedInfo, PageResult> {
    public AsyncCallback listener;
    public static final String TAG = "b";

    @Override
    public void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    public PageResult doInBackground(Void... params) {
        List<NamedInfo> recommendList = new ArrayList<>();
        // The template is filled with the fixed arguments 1 and 1000.
        String url = String.format(ApiUrls2.videoCatasUrl, 1, 1000);
        Logger2.d(TAG, url + "");
        PageResult result = CourseParser.parseNamedList(url, recommendList);
        for (NamedInfo recommendInfo : recommendList) {
            // Posted through publishProgress so the listener runs on the main thread.
            publishProgress(recommendInfo);
        }
        return result;
    }

    @Override
    public void onProgressUpdate(NamedInfo... values) {
        // Once the task is cancelled, items that are still published are dropped instead of
        // reaching the listener.
        if (isCancelled()) {
            return;
        }
        if (listener != null) {
            // Each publishProgress call passes a single item, so only values[0] is read.
            listener.onUpdateProgress(values[0]);
        }
    }

    @Override
    public void onPostExecute(PageResult result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onPostExecute(result);
        }
    }

    @Override
    public void setCallback(AsyncCallback l) {
        this.listener = l;
    }
}
