package app.downloader;

import java.io.File;

/**
 * A single-file download: set url, directory and file name, then start with a callback.
 */
public interface Downloader {

    void setUrl(String url);

    void setDirectory(String directory);

    void setFileName(String fileName);

    void start(Callback callback);

    void cancel();

    /**
     * Progress and end of one download. onError's message can be null.
     */
    interface Callback {

        void onStart();

        void onProgress(long currentOffset, long totalLength);

        void onComplete(File file);

        void onError(String message);
    }
}
