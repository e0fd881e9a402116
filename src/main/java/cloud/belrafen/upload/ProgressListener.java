/*
 * Receives upload progress. In the request bodies here, last is true once bytes written equal the
 * length.
 */
package cloud.belrafen.upload;

public interface ProgressListener {
    void onProgress(long bytesWritten, long contentLength, boolean last);
}
