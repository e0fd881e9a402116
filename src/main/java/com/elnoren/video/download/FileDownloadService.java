/*
 * Runs video downloads in the background, one thread per video, keyed by video id in a map shared
 * by binder calls and download threads. Clients go through the binder to start, pause or delete a
 * task and to attach or detach listeners. A new task is admitted only while fewer than three are
 * in the map. Each thread gets the file size from its downloader, checks free external storage,
 * then downloads, reporting every event through a broadcaster that forwards it to that video's
 * listeners. A thread removes its own map entry when run ends, and onDestroy asks every thread to
 * stop before closing the database manager.
 */
package com.elnoren.video.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.StatFs;

import com.elnoren.video.database.SSVideoLocalVideoBean;

import app.util2.Logger2;
import app.file.util.StorageDirs;
import app.core.video.data.DownloadRecordDao;
import app.core.video.data.VideoDbManager;
import app.core.video.download.DownloadListener;
import app.core.video.download.FileDownloader;
import app.core.video.download.IDownloadService;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 视频下载服务（后台服务）
 */
public class FileDownloadService extends Service {
    public static final String logTag = "System.out";
    private VideoDbManager manager;
    /**
     * startDownload compares the map size against this, so the map can only reach this count
     * through startDownload.
     */
    private final int maxTasks = 3;
    private DownloadRecordDao database;
    /**
     * Keyed by video id with at most one thread per id. A concurrent map is used because binder
     * threads and download threads read and change it at the same time.
     */
    private Map<String, DownloadThread> downloadTasks;
    private DownloadBinder binder;
    @Override
    public IBinder onBind(Intent intent) {
        // Created once in onCreate, so every bound client gets the same binder instance.
        return binder;
    }
    @Override
    public void onCreate() {
        downloadTasks = new ConcurrentHashMap<String, DownloadThread>();
        manager = VideoDbManager.getInstance(this);
        database = DownloadRecordDao.getInstance(this);
        binder = new DownloadBinder();
    }
    @Override
    public void onDestroy() {
        // stopFetch only signals each fetcher; it does not wait for the threads to end.
        cancelAll();
        if (manager != null) {
            manager.close();
        }
    }
    private void cancelAll() {
        // Iterates the live map's values; a finished thread may remove its own entry meanwhile,
        // which the concurrent map tolerates.
        for (DownloadThread dt : downloadTasks.values()) {
            dt.stopFetch();
        }
    }
    /**
     * One download of one video. Run reads the url, path, id and offset, so all the setters must
     * be called before start.
     */
    public class DownloadThread extends Thread {
        /**
         * This stays null until run begins, so calling stopFetch earlier does nothing.
         */
        private FileDownloader fetcher = null;
        private ListenerBroadcaster listeners;
        private int fileSize;
        private String remoteUrl;
        private int startOffset;
        private String localPath;
        private String videoId;
        public DownloadThread(DownloadListener listener) {
            listeners = new ListenerBroadcaster();
            listeners.addListener(listener);
        }
        public void setRemoteUrl(String url) {
            this.remoteUrl = url;
        }
        public void setLocalPath(String path) {
            this.localPath = path;
        }
        public void setVideoId(String id) {
            this.videoId = id;
        }
        public String getVideoId() {
            return this.videoId;
        }
        /**
         * 停止下载
         */
        public void stopFetch() {
            if (fetcher != null) {
                fetcher.stop();
            }
        }
        @Override
        public void run() {
            // The fetcher is built inside run, on the download thread, with the offset set before
            // start.
            fetcher = new FileDownloader(database, videoId, this.remoteUrl, this.localPath, 1, startOffset);
            try {
                fetcher.setListener(listeners);
                fileSize = fetcher.getFileSize();
                // Any size of zero or less is reported as onError with a null exception, and the
                // thread ends without downloading.
                if (fileSize <= 0) {
                    listeners.onError(videoId, null);
                    return;
                } else {
                    listeners.onFileSize(videoId, fileSize);
                }
                // Free space is compared with the whole file size. For example, a 1,000-byte file
                // with 600 bytes free gets onNoSpace and no download.
                long avblSpace = getAvailableSpace();
                if (avblSpace < fileSize) {
                    listeners.onNoSpace(videoId);
                    return;
                }
                Logger2.log(logTag, "File Service fileSize " + fileSize);
                fetcher.download();
                // The record is deleted and onComplete sent only when the fetcher reports finished
                // after download returns; otherwise neither happens here.
                if (fetcher.isFinished()) {
                    database.deleteRecord(videoId);
                    if (listeners != null) {
                        listeners.onComplete(videoId);
                    }
                    Logger2.log(logTag, videoId+" download finished11111111111111111");
                }
            } catch (Exception e) {
                // Exceptions are printed only; no listener callback is made for them.
                e.printStackTrace();
            } finally {
                // The entry is removed only if it still maps to this thread. For example, if A is
                // paused (removed) and B is then started for the same id, A's finally sees B and
                // leaves it in place.
                if (downloadTasks.get(videoId) == this) {
                    downloadTasks.remove(videoId);
                }
            }
        }
        public void setStartOffset(int offset) {
            this.startOffset = offset;
        }
        public int getFileSize() {
            return fileSize;
        }
        /**
         * Free bytes are the block size times the available blocks of the app's external files
         * directory. For example, 4096 × 250,000 = 1,024,000,000. The product is computed in long,
         * so it does not overflow int.
         */
        public long getAvailableSpace() {
            File storageDir = StorageDirs.externalFilesDirectory(getApplicationContext()).getDirectory();
            StatFs stat = new StatFs(storageDir.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            Logger2.log(logTag, "SDCard block size===============" + blockSize);
            Logger2.log(logTag, "SDCard available block count===============" + availableBlocks);
            return blockSize * availableBlocks;
        }
        public ListenerBroadcaster getListeners() { return listeners; }
        public void setListeners(ListenerBroadcaster listeners) { this.listeners = listeners; }
    }
    /**
     * FileDownloadService提供下载、暂停、删除等操作接口
     */
    public class DownloadBinder extends IDownloadService.Stub {
        public void startDownload(SSVideoLocalVideoBean bean, DownloadListener listener) {
            // Removing before adding keeps a client that calls startDownload twice from ending up
            // registered twice; the listener set is a set, so the effect depends on the
            // listener's equals.
            if (isDownloading(bean.getVideoId())) {//若已经在下载中，则只集合监听器
                removeListener(bean.getVideoId(), listener);
                addListener(bean.getVideoId(), listener);
                return;
            }
            // maxTasks caps live entries in downloadTasks. Entries are removed by pauseDownload,
            // deleteDownload, and by a thread itself when it finishes or fails.
            if (FileDownloadService.this.downloadTasks.size() >= maxTasks) {
                listener.onQueueFull(bean.getVideoId());
                return;
            }
            //创建下载线程，开启下载任务，若同时下载的文件数量没有超过最大值，则开启新的线程
            DownloadThread dt = new DownloadThread(listener);
            dt.setRemoteUrl(bean.getRemoteFileUrl());
            dt.setVideoId(bean.getVideoId());
            dt.setLocalPath(bean.getLocalPath());
            dt.setStartOffset(0);
            // The task is put into the map before start(), so a thread that ends quickly can
            // remove its own entry.
            FileDownloadService.this.downloadTasks.put(bean.getVideoId(), dt);
            dt.start();
        }
        public void pauseDownload(SSVideoLocalVideoBean bean) {
            // Pause stops the fetch and drops the entry but keeps the file and the database
            // record. When the thread ends, its finally step then finds nothing to remove.
            DownloadThread dt = FileDownloadService.this.downloadTasks.get(bean.getVideoId());
            if (dt == null) {//未在下载的列表中，返回
                return;
            }
            dt.stopFetch();
            FileDownloadService.this.downloadTasks.remove(bean.getVideoId());
        }
        public void removeListener(String videoId, DownloadListener listener) {
            DownloadThread dt = FileDownloadService.this.downloadTasks.get(videoId);
            if (dt == null) {
                return;
            }
            dt.getListeners().removeListener(listener);
        }
        public void deleteDownload(SSVideoLocalVideoBean bean) {
            // A video with no running task is ignored, so its file and record stay. Listeners get
            // onDeleted before the entry is dropped; after that, nothing can reach them through
            // the map.
            DownloadThread dt = FileDownloadService.this.downloadTasks.get(bean.getVideoId());
            if (dt == null) {
                return;
            }
            dt.stopFetch();
            dt.getListeners().onDeleted(bean.getVideoId());
            FileDownloadService.this.downloadTasks.remove(bean.getVideoId());
            if (bean.getLocalPath() != null) {
                File file = new File(bean.getLocalPath());
                if (file.exists()) {
                    file.delete();
                }
            }
            database.deleteRecord(bean.getVideoId());
        }
        public void addListener(String videoId, DownloadListener listener) {
            // Listener changes apply only to a video that currently has a task. For an id not in
            // the map, the call does nothing.
            DownloadThread dt = FileDownloadService.this.downloadTasks.get(videoId);
            if (dt == null) {
                return;
            }
            dt.getListeners().addListener(listener);
        }
        /**
         * This is true from the moment startDownload puts the thread until a pause, a delete or
         * the thread's own finally removes it.
         */
        public boolean isDownloading(String videoId) {
            return FileDownloadService.this.downloadTasks.containsKey(videoId);
        }
    }
    /**
     * 负责转发操作文件（视频）下载的的监听器
     */
    public class ListenerBroadcaster implements DownloadListener {
        /**
         * Listener calls come from the download thread while the binder adds and removes listeners
         * on other threads, so a copy-on-write set is used.
         */
        private Set<DownloadListener> listeners;
        public void addListener(DownloadListener listener) {
            listeners.add(listener);
        }
        public void removeListener(DownloadListener listener) {
            listeners.remove(listener);
        }
        ListenerBroadcaster() {
            listeners = new CopyOnWriteArraySet<DownloadListener>();
        }
        @Override
        public void onComplete(String videoId) {
            for (DownloadListener listener : listeners) {
                listener.onComplete(videoId);
            }
        }
        @Override
        public void onFileSize(String videoId, int fileSize) {
            for (DownloadListener listener : listeners) {
                listener.onFileSize(videoId, fileSize);
            }
        }
        @Override
        public void onProgress(String videoId, int fileSize, int downloadedSize) {
            for (DownloadListener listener : listeners) {
                listener.onProgress(videoId, fileSize, downloadedSize);
            }
        }
        @Override
        public void onNoSpace(String videoId) {
            for (DownloadListener listener : listeners) {
                listener.onNoSpace(videoId);
            }
        }
        @Override
        public void onError(String videoId, Exception ex) {
            for (DownloadListener listener : listeners) {
                listener.onError(videoId, ex);
            }
        }
        @Override
        public void onDeleted(String videoId) {
            for (DownloadListener listener : listeners) {
                listener.onDeleted(videoId);
            }
        }
        @Override
        public void onQueueFull(String videoId) {
        }
    }
}
