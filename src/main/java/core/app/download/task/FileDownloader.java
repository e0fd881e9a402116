package core.app.download.task;

import java.io.File;

import app.downloader.Downloader;

/**
 * A single-file download for the cloud-disk screens, run by a Downloader. The download starts
 * with start(Callback) or with setListener(DownloadListener); setListener(null) detaches the
 * listener so that nothing more is reported, including what cancel causes.
 */
public class FileDownloader {

    /**
     * Progress and end of the download started with start.
     */
    public interface Callback {
        void onStart();

        void onProgress(long progress, long total);

        void onError(String errorInfo);

        void onSuccess(File file);
    }

    /**
     * Progress and end of the download started with setListener.
     */
    public interface DownloadListener {
        void onStart();

        void onProgress(long current, long total);

        void onComplete(File file);

        void onError(String errorMsg);
    }

    public final Downloader downloader;
    public DownloadListener listener;
    private volatile Downloader.Callback listenerRun;

    public FileDownloader(Downloader downloader) {
        this.downloader = downloader;
    }

    public void setUrl(String url) {
        downloader.setUrl(url);
    }

    public void setDirectory(String directory) {
        downloader.setDirectory(directory);
    }

    public void setSaveDir(String directory) {
        downloader.setDirectory(directory);
    }

    public void setFileName(String fileName) {
        downloader.setFileName(fileName);
    }

    public void start(final Callback callback) {
        downloader.start(new Downloader.Callback() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onProgress(long currentOffset, long totalLength) {
                if (callback != null) {
                    callback.onProgress(currentOffset, totalLength);
                }
            }

            @Override
            public void onComplete(File file) {
                if (callback != null) {
                    callback.onSuccess(file);
                }
            }

            @Override
            public void onError(String message) {
                if (callback != null) {
                    callback.onError(message);
                }
            }
        });
    }

    /**
     * A listener starts the download and receives its events while it stays set; null only
     * detaches the current one.
     */
    public void setListener(DownloadListener listener) {
        this.listener = listener;
        if (listener == null || listenerRun != null) {
            return;
        }
        Downloader.Callback run = new Downloader.Callback() {
            @Override
            public void onStart() {
                DownloadListener l = FileDownloader.this.listener;
                if (l != null) {
                    l.onStart();
                }
            }

            @Override
            public void onProgress(long currentOffset, long totalLength) {
                DownloadListener l = FileDownloader.this.listener;
                if (l != null) {
                    l.onProgress(currentOffset, totalLength);
                }
            }

            @Override
            public void onComplete(File file) {
                if (listenerRun == this) {
                    listenerRun = null;
                }
                DownloadListener l = FileDownloader.this.listener;
                if (l != null) {
                    l.onComplete(file);
                }
            }

            @Override
            public void onError(String message) {
                if (listenerRun == this) {
                    listenerRun = null;
                }
                DownloadListener l = FileDownloader.this.listener;
                if (l != null) {
                    l.onError(message);
                }
            }
        };
        listenerRun = run;
        downloader.start(run);
    }

    public void cancel() {
        listenerRun = null;
        downloader.cancel();
    }
}
