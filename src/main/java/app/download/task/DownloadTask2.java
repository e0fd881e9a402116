/*
 * Implements Downloader on top of an okdownload DownloadTask. The caller sets url, directory and
 * fileName, then calls start. The file downloads into "fileName.temp" inside directory over one
 * connection, with progress callbacks at most every 20 ms, and the temp file is renamed to
 * fileName on completion. Requests carry User-Agent and Accept-Language headers, plus a
 * byte-offset header when a non-empty temp file already exists. TaskListener forwards library
 * events to the Downloader.Callback.
 */
package app.download.task;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;

import app.lib.base.http.AcceptLanguageUtil;
import app.downloader.Downloader;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadTask2 implements Downloader {
    public String url;
    public String directory;
    public String fileName;

    /**
     * Stays null until start, so calling cancel before start does nothing.
     */
    public DownloadTask downloadTask;

    @Override
    public void cancel() {
        if (downloadTask != null) {
            downloadTask.cancel();
        }
    }

    /**
     * 获取当前下载进度起始点
     */
    private long getTempFileLength() {
        // Returns -1 when there is no temp file. buildHeaders only adds an offset when the length
        // is above 0, so an empty temp file also gets none.
        File tempFile = new File(directory, getTempFileName());
        if (tempFile.exists()) {
            return tempFile.length();
        } else {
            return -1;
        }
    }

    private String getTempFileName() {
        return fileName + ".temp";
    }



    private Map<String, List<String>> buildHeaders() {
        Map<String, List<String>> header = new HashMap<>();
        List<String> userAgentList = new ArrayList<>();
        userAgentList.add(AcceptLanguageUtil.getUserAgent());
        List<String> acceptLanguageList = new ArrayList<>();
        acceptLanguageList.add(AcceptLanguageUtil.getAcceptLanguage());

        header.put("User-Agent", userAgentList);
        header.put("Accept-Language", acceptLanguageList);
        long tempLength = getTempFileLength();
        if (tempLength > 0) {
            List<String> rang = new ArrayList<>();
            // Example: a temp file of 1024 bytes gives "bytes=1024-".
            rang.add("bytes=" + tempLength + "-");
            header.put("rang", rang);
        }
        return header;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void setDirectory(String directory) {
        this.directory = directory;
    }

    @Override
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void start(Callback downloadCallback) {
        // url, directory and fileName must be set first; they are read here and again by the
        // listener when the task ends.
        downloadTask = new DownloadTask.Builder(url, ensureDirectory())
                .setFilename(getTempFileName()) //缓存文件名
                .setHeaderMapFields(buildHeaders())
                .setMinIntervalMillisCallbackProcess(20)
                .setConnectionCount(1)
                .setPassIfAlreadyCompleted(false)
                .build();


        // Runs asynchronously; results reach the callback only through TaskListener.
        downloadTask.enqueue(new TaskListener(downloadCallback));
    }

    private File ensureDirectory() {
        File file = new File(directory);
        if (!file.exists()) {
            // mkdirs also creates any missing parent directories.
            file.mkdirs();
        }
        return file;
    }

    public class TaskListener extends DownloadListener1 {
        public Downloader.Callback callback;

        public TaskListener(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model info) {
            if (callback != null) {
                callback.onStart();
            }
        }

        @Override
        public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {
            // Each resume-failure cause is reported as an error string, but nothing here cancels
            // the task.
            if (cause != null) {
                if (callback != null) {
                    callback.onError(cause.name());
                }
            }
        }

        @Override
        public void connectEnd(@NonNull DownloadTask task, int blockIndex, int requestHeaderBlockLength, @NonNull Map<String, List<String>> requestHeaderFields) {
            super.connectEnd(task, blockIndex, requestHeaderBlockLength, requestHeaderFields);
        }

        @Override
        public void connected(@NonNull DownloadTask task, int blockIndex, long increaseBytes, long totalBytes) {

        }

        @Override
        public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
            if (callback != null) {
                callback.onProgress(currentOffset, totalLength);
            }
        }

        @Override
        public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull Listener1Assist.Listener1Model info) {
            // A completed task whose temp file is missing fires no callback at all. The rename
            // result is not checked before onComplete.
            if (cause == EndCause.COMPLETED) {
                File tepmFile = new File(directory, getTempFileName());
                if (tepmFile.exists()) {
                    File realFile = new File(directory, fileName);
                    tepmFile.renameTo(realFile);
                    if (callback != null) {
                        callback.onComplete(realFile);
                    }
                }
            } else {
                // A non-completed end with no underlying exception reports nothing to the
                // callback.
                if (realCause != null) {
                    if (callback != null) {
                        callback.onError(realCause.getMessage());
                    }
                }

            }
        }
    }
}
