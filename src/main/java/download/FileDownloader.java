/*
 * Downloads a URL into a directory through an okdownload DownloadTask, writing to a ".temp" file
 * that is renamed to the final name when the task completes. The setters only store url, directory
 * and fileName; setListener builds and enqueues the task from them, so all three must be set
 * before it is called. TaskListener relays okdownload events to the DownloadCallback. cancel
 * detaches that callback before cancelling the task, so later events are not passed on.
 */
package download;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;

import app.lib.base.http.AcceptLanguageUtil;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileDownloader implements DownloadController {
    public String url;
    public String directory;
    public String fileName;

    public DownloadTask task;
    public TaskListener listener;

    @Override
    public void setFileName(String fileName) {
        this.fileName = fileName;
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
    public void setListener(DownloadCallback callback) {
        // The task writes under the temp name, not fileName; progress callbacks come at least 20
        // ms apart, and setPassIfAlreadyCompleted(false) lets an already completed task download
        // again.
        task = new DownloadTask.Builder(url, ensureDirectory())
                .setFilename(buildTempFileName())
                .setHeaderMapFields(buildRequestHeaders())
                .setMinIntervalMillisCallbackProcess(20)
                .setPassIfAlreadyCompleted(false)
                .build();
        listener = new TaskListener();
        listener.setListener(callback);
        task.enqueue(listener);
    }

    @Override
    public void cancel() {
        // Clearing the callback first means events still arriving while the task stops hit the
        // null checks in TaskListener and are dropped.
        if (listener != null)
            listener.setListener(null);
        if (task != null)
            task.cancel();
    }

    /**
     * For fileName "photo.jpg" the download goes to "photo.jpg.temp"; getDownloadedLength and
     * taskEnd rebuild the same name to find that file.
     */
    private String buildTempFileName() {
        return fileName + ".temp";
    }

    private Map<String, List<String>> buildRequestHeaders() {
        Map<String, List<String>> headers = new HashMap<>();
        List<String> userAgent = new ArrayList<>();
        userAgent.add(AcceptLanguageUtil.getUserAgent());
        List<String> acceptLanguage = new ArrayList<>();
        acceptLanguage.add(AcceptLanguageUtil.getAcceptLanguage());
        headers.put("User-Agent", userAgent);
        headers.put("Accept-Language", acceptLanguage);

        // getDownloadedLength gives -1 when no temp file exists and 0 for an empty one, and
        // neither adds the resume header; a 1024-byte temp file adds the value "bytes=1024-".
        long alreadyDownload = getDownloadedLength();
        if (alreadyDownload > 0) {
            //添加断点续传，从已下载的长度处继续下载
            List<String> temp = new ArrayList<>();
            temp.add("bytes=" + alreadyDownload + "-");
            headers.put("rang", temp);
        }
        return headers;
    }

    private File ensureDirectory() {
        // Creates the directory and any missing parents before the task is built, since the task
        // writes its temp file into it.
        File file = new File(directory);
        if (!file.exists())
            file.mkdirs();
        return file;
    }

    //get the length of the part that has been downloaded.
    private long getDownloadedLength() {
        File tempFile = new File(directory, buildTempFileName());
        if (tempFile.exists()) {
            return tempFile.length();
        }

        return -1;
    }


    /**
     * Adapts okdownload events to the DownloadCallback held in listener; every event checks it for
     * null, so once cancel clears it the downloader stays silent.
     */
    public class TaskListener extends DownloadListener1 {

        public DownloadCallback listener;

        public void setListener(DownloadCallback listener) {
            this.listener = listener;
        }

        @Override
        public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {
            if (listener != null)
                listener.onStart(FileDownloader.this.url);
        }

        @Override
        public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {
            if (cause == null)
                return;
            // A resume failure is reported through onFailed, with the ResumeFailedCause constant
            // name as the message.
            if (listener != null)
                listener.onFailed(url, cause.name());
        }

        @Override
        public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
            super.connectEnd(task, blockIndex, responseCode, responseHeaderFields);
        }

        @Override
        public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
            if (listener != null)
                listener.onProgress(url, currentOffset, totalLength);
        }

        @Override
        public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause,
                      @NonNull Listener1Assist.Listener1Model model) {

            // Only on COMPLETED is the temp file renamed to fileName and onComplete called with
            // the final file; if the temp file is missing, no callback fires. Any other end cause
            // calls onFailed only when an exception is attached.
            if (cause == EndCause.COMPLETED) {
                File tempFile = new File(directory, buildTempFileName());
                if (tempFile.exists()) {
                    File file = new File(directory, fileName);
                    tempFile.renameTo(file);
                    if (listener != null)
                        listener.onComplete(url, file);
                }
            } else if (realCause != null) {
                if (listener != null)
                    listener.onFailed(url, realCause.getMessage());
            }
        }

        @Override
        public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {
        }
    }
}
