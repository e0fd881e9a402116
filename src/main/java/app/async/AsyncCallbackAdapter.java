package app.async;

/**
 * An AsyncCallback for callers that override only some of its steps.
 */
public abstract class AsyncCallbackAdapter extends AsyncCallback {
}
