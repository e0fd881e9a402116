package app.core.imageedit.download;

import java.io.File;

/**
 * A download that can be cancelled, reporting to a Listener by the id it was started with (the
 * file's url).
 */
public interface Downloader {

    /**
     * Progress and end of a download; every call comes on the main thread.
     */
    interface Listener {
        void onStart(String id);

        void onProgress(String id, long current, long total);

        /**
         * phase names the download's state, such as "retry" or "error".
         */
        void onStateChanged(String id, String phase);

        void onComplete(String id, File output);
    }

    void cancel();
}
