package app.todo.sync;

/**
 * Result of a to-do/label sync with the server, delivered on the main thread.
 */
public interface SyncCallback {

    void onSuccess();

    void onFailure();
}
