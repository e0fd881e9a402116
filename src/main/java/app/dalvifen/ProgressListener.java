/*
 * Callback interface that receives one int progress value through onProgress.
 */
package app.dalvifen;

public interface ProgressListener {
    void onProgress(int progress);
}
