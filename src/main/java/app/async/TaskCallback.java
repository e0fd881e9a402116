package app.async;

/**
 * Callback of a background task; the same steps as AsyncCallback, under the name the task classes
 * use.
 */
public abstract class TaskCallback extends AsyncCallback {
}
