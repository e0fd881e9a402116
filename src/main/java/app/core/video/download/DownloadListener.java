package app.core.video.download;

/**
 * 视频下载回调，所有回调都带视频id，在下载线程中调用
 */
public interface DownloadListener {

    void onComplete(String videoId);

    void onFileSize(String videoId, int fileSize);

    void onProgress(String videoId, int fileSize, int downloadedSize);

    void onNoSpace(String videoId);

    /**
     * ex可能为null，例如取不到文件大小时
     */
    void onError(String videoId, Exception ex);

    void onDeleted(String videoId);

    /**
     * 同时下载的任务已满
     */
    void onQueueFull(String videoId);
}
