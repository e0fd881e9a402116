package app.async;

/**
 * An AsyncCallback for callers that override only the steps they need, most often
 * onPostExecute.
 */
public abstract class SimpleAsyncCallback extends AsyncCallback {
}
