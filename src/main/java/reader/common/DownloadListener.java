package reader.common;

import com.liulishuo.okdownload.DownloadTask;

/**
 * Progress of one reader resource download, on the main thread; progress is in percent.
 */
public interface DownloadListener {

    void onProgress(DownloadTask task, int progress);

    void onPaused(DownloadTask task);

    void onCanceled(DownloadTask task);

    void onCompleted(DownloadTask task);

    void onError(DownloadTask task, String e);
}
