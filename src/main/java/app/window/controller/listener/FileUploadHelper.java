package app.window.controller.listener;

import app.download.storage.DownloadListener;

import java.io.File;

/**
 * Downloads a file for modules that cannot reach the download center; the key names the task in
 * the listener's callbacks.
 */
public interface FileUploadHelper {
    void downloadFile(String key, String uri, File file, DownloadListener l);
    default void download(String key, String uri, File file, DownloadListener l) {
        downloadFile(key, uri, file, l);
    }
    FileUploadHelper NO_OP = new NoOpFileUploadHelper();

    /**
     * Does nothing, and the listener is never called.
     */
    class NoOpFileUploadHelper implements FileUploadHelper {

        @Override
        public void downloadFile(String key, String uri, File file, DownloadListener l) {

        }
    }
}
