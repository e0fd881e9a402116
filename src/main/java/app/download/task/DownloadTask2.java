package app.download.task;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;

import app.base2.net.AcceptLanguageUtil;
import app.downloader.Downloader;
import d.w.a.g_2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Downloads to fileName + ".temp" under directory and renames it to fileName only after the
 * library reports completion.
 */
public class DownloadTask2 implements Downloader {
    public String url;
    public String directory;
    public String fileName;

    public g_2 downloadTask;

    @Override
    public void cancel() {
        if (downloadTask != null) {
            downloadTask.f();
        }
    }

    /**
     * 获取当前下载进度起始点
     */
    private long getTempFileLength() {
        // -1 means no partial file, so no range header is sent.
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
        // A zero-length temp file counts as nothing to resume. E.g. 2048 bytes on disk gives
        // "bytes=2048-".
        if (tempLength > 0) {
            List<String> rang = new ArrayList<>();
            rang.add("bytes=" + tempLength + "-");
            // The header name is "rang", sent as written.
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
        // Creates the directory if missing; any mkdirs failure is ignored here.
        downloadTask = new g_2.a_2(url, ensureDirectory())
                .a(getTempFileName()) //缓存文件名
                .a(buildHeaders())
                .c(20)
                .a(1)
                .b(false)
                .a();


        downloadTask.a(new TaskListener(downloadCallback));
    }

    private File ensureDirectory() {
        File file = new File(directory);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public class TaskListener extends d.w.a.p.j.a_2 {
        public Downloader.Callback callback;

        public TaskListener(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void a(@NonNull g_2 task, @NonNull d.w.a.p.j.g.a_2.b_2 info) {
            if (callback != null) {
                callback.onStart();
            }
        }

        @Override
        public void a(@NonNull g_2 task, @NonNull ResumeFailedCause cause) {
            // Cause is declared non-null yet still checked.
            if (cause != null) {
                if (callback != null) {
                    callback.onError(cause.name());
                }
            }
        }

        @Override
        public void a(@NonNull g_2 task, int blockIndex, int requestHeaderBlockLength, @NonNull Map<String, List<String>> requestHeaderFields) {
            super.a(task, blockIndex, requestHeaderBlockLength, requestHeaderFields);
        }

        @Override
        public void a(@NonNull g_2 task, int blockIndex, long increaseBytes, long totalBytes) {

        }

        @Override
        public void a(@NonNull g_2 task, long currentOffset, long totalLength) {
            if (callback != null) {
                callback.onProgress(currentOffset, totalLength);
            }
        }

        @Override
        public void a(@NonNull g_2 task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull d.w.a.p.j.g.a_2.b_2 info) {
            if (cause == EndCause.COMPLETED) {
                // Rename happens only if the temp file exists; the renameTo result is not checked,
                // and onComplete is not called when the temp file is gone.
                File tepmFile = new File(directory, getTempFileName());
                if (tepmFile.exists()) {
                    File realFile = new File(directory, fileName);
                    tepmFile.renameTo(realFile);
                    if (callback != null) {
                        callback.onComplete(realFile);
                    }
                }
            } else {
                // A non-completed end without an exception reports nothing to the callback.
                if (realCause != null) {
                    if (callback != null) {
                        callback.onError(realCause.getMessage());
                    }
                }

            }
        }
    }
}
