package app.download.storage;

/**
 * Events of the download center's tasks. Each event carries the task id last; a listener
 * overrides the events it needs. The manager sends every event under each of its names, since
 * the screens were written against different names for the same event (onComplete, onFinished,
 * onSuccess and onTaskFinished all mean the file is complete).
 */
public interface DownloadListener {

    /** The task was added and waits to start. */
    default void onWait(String taskId) {
    }

    default void onTaskInitialized(String taskId) {
    }

    default void onStart(String taskId) {
    }

    /** percent is 0-100, or 0 while the total size is unknown. */
    default void onProgress(long finishedSize, long totalSize, int percent, String taskId) {
    }

    default void onTaskProgress(long finishedSize, long totalSize, int percent, String taskId) {
    }

    default void onPause(String taskId) {
    }

    default void onTaskPaused(String taskId) {
    }

    default void onCancel(String taskId) {
    }

    default void onTaskStopped(String taskId) {
    }

    default void onError(String taskId) {
    }

    default void onFailure(String taskId) {
    }

    default void onTaskFailed(String taskId) {
    }

    /** filePath is the downloaded file. */
    default void onComplete(String filePath, String taskId) {
    }

    default void onFinished(String filePath, String taskId) {
    }

    default void onSuccess(String filePath, String taskId) {
    }

    default void onTaskFinished(String filePath, String taskId) {
    }
}
