package app.lib.task;

import android.os.AsyncTask;

import app.task.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the works added to it one after another on a background thread; the callbacks hear
 * onPreExecute before and onPostExecute after them on the main thread.
 */
public class BackgroundTask extends AsyncTask<Void, Void, Object> {

    /**
     * One piece of work, run off the main thread.
     */
    public interface Work {
        void run();
    }

    public List<Work> works = new ArrayList<>();
    public List<AsyncCallback> callbacks = new ArrayList<>();

    public void addWork(Work work) {
        works.add(work);
    }

    public void addCallback(AsyncCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void onPreExecute() {
        for (AsyncCallback callback : callbacks) {
            callback.onPreExecute();
        }
    }

    @Override
    public Object doInBackground(Void... params) {
        for (Work work : works) {
            work.run();
        }
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        for (AsyncCallback callback : callbacks) {
            callback.onPostExecute(result);
        }
    }
}
