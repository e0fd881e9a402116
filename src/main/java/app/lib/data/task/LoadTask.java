package app.lib.data.task;

import com.elnoren.download.MyAsyncTask;

import java.util.List;

/**
 * A task that hands its steps to the callback set on it: the start, each loaded item, and the
 * result. Nothing reaches the callback once the task was cancelled.
 */
public abstract class LoadTask<Params, Progress, Result> extends MyAsyncTask<Params, Progress, Result> {

    @Override
    public void onPreExecute() {
        if (mCallback != null) {
            mCallback.onPreExecute();
        }
    }

    @Override
    public void onProgressUpdate(Progress... values) {
        if (isCancelled() || mCallback == null || values == null) {
            return;
        }
        for (Progress value : values) {
            mCallback.onUpdateProgress(value);
        }
    }

    @Override
    public void onPostExecute(Result result) {
        if (!isCancelled() && mCallback != null) {
            mCallback.onPostExecute(result);
        }
    }

    /**
     * Publishes the items one by one, stopping when the task is cancelled.
     */
    public void publishAll(List<Progress> items) {
        if (items == null) {
            return;
        }
        for (Progress item : items) {
            if (isCancelled()) {
                break;
            }
            publishProgress(item);
        }
    }
}
