package app.api.upload;

/**
 * Callbacks of an upload started through BookStorage, keyed by the upload's flag; all of them
 * come on the main thread.
 */
public interface UploadListener {

    void onStart(String flag);

    void onProgress(String flag, long written, long total);

    /**
     * The server's answer to a finished upload.
     */
    void onSuccess(String flag, String response);

    /**
     * The upload failed after its retries.
     */
    void onFailure(String flag, Throwable e);

    /**
     * The upload was paused or cancelled.
     */
    void onStop(String flag);
}
