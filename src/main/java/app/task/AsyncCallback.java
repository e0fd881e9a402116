package app.task;

/**
 * Callback of a background job as a screen implements it: before it starts, on progress, and
 * with its result.
 */
public interface AsyncCallback {

    void onPreExecute();

    void onUpdateProgress(Object progress);

    void onPostExecute(Object result);
}
