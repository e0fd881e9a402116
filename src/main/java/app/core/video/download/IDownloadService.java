package app.core.video.download;

import android.os.Binder;

import com.elnoren.video.database.SSVideoLocalVideoBean;

/**
 * 视频下载服务对绑定方提供的操作
 */
public interface IDownloadService {

    void startDownload(SSVideoLocalVideoBean bean, DownloadListener listener);

    void pauseDownload(SSVideoLocalVideoBean bean);

    void deleteDownload(SSVideoLocalVideoBean bean);

    void addListener(String videoId, DownloadListener listener);

    void removeListener(String videoId, DownloadListener listener);

    boolean isDownloading(String videoId);

    /**
     * 服务端的Binder，在同一进程内绑定时直接转换成IDownloadService使用
     */
    abstract class Stub extends Binder implements IDownloadService {
    }
}
