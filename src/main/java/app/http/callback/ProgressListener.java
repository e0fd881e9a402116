package app.http.callback;

/**
 * Told after each chunk of a request body is written: the body's total length in bytes and the
 * bytes written so far.
 */
public interface ProgressListener {
    void onProgress(long total, long progress);
}
