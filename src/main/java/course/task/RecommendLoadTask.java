/*
 * Loads recommended open courses from a URL in the background and passes each parsed item to the
 * AsyncCallback, then the PageResult.
 */
package course.task;

import com.elnoren.mobile.opencourse.OpenCourseRecommendInfo;
import com.elnoren.download.MyAsyncTask;

import app.async.AsyncCallback;
import app.mobile.video.model.PageResult;

import java.util.ArrayList;
import java.util.List;

public class RecommendLoadTask extends MyAsyncTask<String, OpenCourseRecommendInfo, PageResult> {
    public AsyncCallback listener;
    @Override
    public void onPreExecute() {
        if (listener != null){
            listener.onPreExecute();
        }
    }

    @Override
    public PageResult doInBackground(String... params) {
        // params[0] must be the request URL; calling the task with no parameters throws here.
        List<OpenCourseRecommendInfo> recommendList = new ArrayList<>();
        PageResult result =CourseParser.parseRecommendList(params[0],recommendList);
        for (OpenCourseRecommendInfo recommendInfo : recommendList){
            // Items go to onProgressUpdate directly as they are iterated, after the whole list has
            // been parsed.
            onProgressUpdate(recommendInfo);
        }
        return result;
    }

    @Override
    public void onProgressUpdate(OpenCourseRecommendInfo... values) {
        if (isCancelled()){
            return;
        }
        if (listener != null){
            listener.onUpdateProgress(values[0]);
        }
    }

    @Override
    public void onPostExecute(PageResult result) {
        // result is null when no HTTP response came back.
        super.onPostExecute(result);
        if (listener != null){
            listener.onPostExecute(result);
        }
    }

    @Override
    public void setCallback(AsyncCallback l) {
        this.listener = l;
    }
}
