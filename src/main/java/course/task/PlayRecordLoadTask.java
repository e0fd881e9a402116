/*
 * Either deletes one play record or lists recent ones through PlayRecordDao, depending on whether
 * a String argument is given. Each listed record goes to the AsyncCallback, and the task finishes
 * with an empty PageResult.
 */
package course.task;

import android.content.Context;

import com.elnoren.video.document.VideoPlayRecordInfo;
import com.elnoren.download.MyAsyncTask;

import app.async.AsyncCallback;
import app.mobile.video.dao.PlayRecordDao;
import app.mobile.video.model.PageResult;

import java.util.List;

public class PlayRecordLoadTask extends MyAsyncTask<String, VideoPlayRecordInfo, PageResult> {
    public AsyncCallback listener;
    public PlayRecordDao playRecordDao;

    /**
     * Stays 0 unless setRecordType is called before the task runs; it affects only the listing
     * path.
     */
    public int recordType;

    public PlayRecordLoadTask(Context context) {
        playRecordDao = PlayRecordDao.getInstance(context);
    }

    @Override
    public void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }
    public void setRecordType(int type){
        this.recordType = type;
    }

    @Override
    public PageResult doInBackground(String... params) {
        // With a parameter, only params[0] is deleted and no records are reported; any further
        // parameters are ignored.
        if (params.length > 0) {
            playRecordDao.delete(params[0]);
        } else {
            // Records are handed to onProgressUpdate directly inside this loop rather than through
            // publishProgress.
            List<VideoPlayRecordInfo> recordList = playRecordDao.getRecords(10,recordType);
            for (VideoPlayRecordInfo recordInfo : recordList) {
                onProgressUpdate(recordInfo);
            }
        }
        // Returned in both modes, so onPostExecute receives a non-null result whenever this method
        // completes.
        return new PageResult();
    }

    @Override
    public void onProgressUpdate(VideoPlayRecordInfo... values) {
        if (isCancelled()) {
            return;
        }
        if (listener != null) {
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
