package reader.common;

import android.content.Context;
import android.util.SparseArray;

import com.elnoren.reader.epub.BookFont;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

import d.g.reader.ReaderFiles;

/**
 * Downloads reader fonts into the reader's font folder as objectId.suffix. Each task is kept by
 * the list position it was started for and carries that position as its tag.
 */
public class FontDownloader {

    private static FontDownloader instance;

    private final SparseArray<DownloadTask> tasks = new SparseArray<>();

    public static synchronized FontDownloader getInstance() {
        if (instance == null) {
            instance = new FontDownloader();
        }
        return instance;
    }

    public void download(Context context, final int position, BookFont font, final DownloadListener listener) {
        cancel(position);
        DownloadTask task = new DownloadTask.Builder(NetworkUtil.getImageUrl(font.getUrl()),
                ReaderFiles.getFontDir(context))
                .setFilename(font.getObjectId() + "." + font.getSuffix())
                .setMinIntervalMillisCallbackProcess(300)
                .setPassIfAlreadyCompleted(false)
                .build();
        task.setTag(position);
        tasks.put(position, task);
        task.enqueue(new DownloadListener1() {
            @Override
            public void taskStart(DownloadTask task, Listener1Assist.Listener1Model model) {
            }

            @Override
            public void retry(DownloadTask task, ResumeFailedCause cause) {
            }

            @Override
            public void connected(DownloadTask task, int blockCount, long currentOffset, long totalLength) {
            }

            @Override
            public void progress(DownloadTask task, long currentOffset, long totalLength) {
                if (totalLength > 0) {
                    listener.onProgress(task, (int) (currentOffset * 100 / totalLength));
                }
            }

            @Override
            public void taskEnd(DownloadTask task, EndCause cause, Exception realCause,
                                Listener1Assist.Listener1Model model) {
                if (tasks.get(position) == task) {
                    tasks.remove(position);
                }
                if (cause == EndCause.COMPLETED) {
                    listener.onCompleted(task);
                } else if (cause == EndCause.CANCELED) {
                    listener.onCanceled(task);
                } else {
                    listener.onError(task, realCause != null ? realCause.getMessage() : cause.name());
                }
            }
        });
    }

    /**
     * Stops the download started for the position, if any.
     */
    public void cancel(int position) {
        DownloadTask task = tasks.get(position);
        if (task != null) {
            tasks.remove(position);
            task.cancel();
        }
    }
}
