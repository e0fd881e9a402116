/*
 * Receives the bytes written so far and the total content length.
 */
package cloud.belrafen.upload;

public interface ProgressCallback {
    void onProgress(long bytesWritten, long contentLength);
}
