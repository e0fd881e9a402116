package app.async;

/**
 * An AsyncCallback for callers that only want the result of the background job.
 */
public abstract class PostExecuteCallback extends AsyncCallback {
}
