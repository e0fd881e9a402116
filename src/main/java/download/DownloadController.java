/*
 * Contract for one file download: setters supply the URL, target directory and file name, a
 * DownloadCallback receives start, progress, completion and failure events, and cancel stops it.
 */
package download;

import java.io.File;

public interface DownloadController {

    void setFileName(String fileName);

    void setUrl(String url);

    void setDirectory(String directory);

    void setListener(DownloadCallback callback);

    void cancel();

    interface DownloadCallback {

        void onStart(String url);

        void onProgress(String url, long transferred, long total);

        //download the temp file successfully, and rename the file.
        void onComplete(String url, File file);

        void onFailed(String url, String message);
    }
}
