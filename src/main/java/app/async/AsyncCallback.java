package app.async;

/**
 * Callback of a background job: before it starts, on progress, and with its result. A caller
 * overrides only the steps it needs.
 */
public abstract class AsyncCallback implements app.task.AsyncCallback {

    public void onPreExecute() {
    }

    public void onUpdateProgress(Object progress) {
    }

    public void onPostExecute(Object result) {
    }
}
