package app.core.imageedit.watermark.ui.font;

import android.content.Context;

import com.elnoren.imageeditlibrary.watermark.bean.WatermarkFont;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

import java.util.ArrayList;
import java.util.List;

import app.core.imageedit.download.Downloader;
import app.imageeditor.WatermarkStorage;

/**
 * Downloads watermark fonts into the watermark font folder under the font's name. The listener
 * hears of each font by its url.
 */
public class FontDownloader implements Downloader {

    private final List<DownloadTask> tasks = new ArrayList<>();

    public void download(Context context, WatermarkFont font, final Listener listener) {
        final String id = font.getUrl();
        DownloadTask task = new DownloadTask.Builder(id, WatermarkStorage.getFontDir(context))
                .setFilename(font.getName())
                .setMinIntervalMillisCallbackProcess(300)
                .setPassIfAlreadyCompleted(false)
                .build();
        synchronized (tasks) {
            tasks.add(task);
        }
        task.enqueue(new DownloadListener1() {
            @Override
            public void taskStart(DownloadTask task, Listener1Assist.Listener1Model model) {
                listener.onStart(id);
            }

            @Override
            public void retry(DownloadTask task, ResumeFailedCause cause) {
                listener.onStateChanged(id, "retry");
            }

            @Override
            public void connected(DownloadTask task, int blockCount, long currentOffset, long totalLength) {
                listener.onStateChanged(id, "connected");
            }

            @Override
            public void progress(DownloadTask task, long currentOffset, long totalLength) {
                if (totalLength > 0) {
                    listener.onProgress(id, currentOffset, totalLength);
                }
            }

            @Override
            public void taskEnd(DownloadTask task, EndCause cause, Exception realCause,
                                Listener1Assist.Listener1Model model) {
                synchronized (tasks) {
                    tasks.remove(task);
                }
                if (cause == EndCause.COMPLETED && task.getFile() != null) {
                    listener.onComplete(id, task.getFile());
                } else if (cause == EndCause.CANCELED) {
                    listener.onStateChanged(id, "canceled");
                } else {
                    listener.onStateChanged(id, "error");
                }
            }
        });
    }

    /**
     * Stops every font download still running.
     */
    @Override
    public void cancel() {
        List<DownloadTask> running;
        synchronized (tasks) {
            running = new ArrayList<>(tasks);
            tasks.clear();
        }
        for (DownloadTask task : running) {
            task.cancel();
        }
    }
}
