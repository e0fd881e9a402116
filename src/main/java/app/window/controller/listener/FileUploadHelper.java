package app.window.controller.listener;

import app.download.storage.DownloadListener;

import java.io.File;

/**
 * The callback type is a DownloadListener, even though the method uploads.
 */
public interface FileUploadHelper {
    void upload(String key, String uri, File file, DownloadListener l);
    default void download(String key, String uri, File file, DownloadListener l) {
        upload(key, uri, file, l);
    }
    FileUploadHelper NO_OP = new NoOpFileUploadHelper();

    /**
     * Does nothing, and the listener is never called.
     */
    class NoOpFileUploadHelper implements FileUploadHelper {

        @Override
        public void upload(String key, String uri, File file, DownloadListener l) {

        }
    }
}
