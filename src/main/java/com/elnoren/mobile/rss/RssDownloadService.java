package com.elnoren.mobile.rss;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.support.DataLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.api.ApiUrls;
import app.base2.util.StringUtils2;
import app.core.api.data.OfflineSetting;
import app.main.core.rss.data.ResourceDataManager;

/**
 * Downloads the articles of the collections the user keeps for offline reading, one collection
 * after the other, and reports the progress to the screen bound to it. With the Wi-Fi-only
 * setting it waits for Wi-Fi unless mobile data is allowed for this run.
 */
public class RssDownloadService extends Service {

    public static final String OFFLINE_DIR = "rss_offline";

    private final DownloadBinder binder = new DownloadBinder();
    private final List<RssDownloadCollectionsInfo> downloadList = new ArrayList<RssDownloadCollectionsInfo>();
    private final Downloader downloader = new Downloader();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private OfflineSetting setting;
    private OnDownloadListener listener;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        downloader.cancel();
        super.onDestroy();
    }

    /**
     * Download events, delivered on the main thread. index is the queue position of the
     * collection, progress its own progress (0 to 100).
     */
    public interface OnDownloadListener {
        void onProgress(int index, String title, int progress);

        void onDataChanged();

        void showWifiDialog();

        void onFinished();
    }

    public class DownloadBinder extends Binder {

        /**
         * Fills the queue with the current account's offline collections.
         */
        public void loadDownloadList() {
            Account account = AccountManager.getInstance().getCurrentAccount();
            List<RssCollectionsInfo> collections = ResourceDataManager.getInstance(getApplicationContext())
                    .getCollections(account.getFid(), account.getUid());
            synchronized (downloadList) {
                for (RssCollectionsInfo info : collections) {
                    if (info.getReadOffline() == 1) {
                        RssDownloadCollectionsInfo item = new RssDownloadCollectionsInfo(info);
                        if (!downloadList.contains(item)) {
                            downloadList.add(item);
                        }
                    }
                }
            }
        }

        public List<RssDownloadCollectionsInfo> getDownloadList() {
            return downloadList;
        }

        public void addDownload(RssDownloadCollectionsInfo info) {
            synchronized (downloadList) {
                if (!downloadList.contains(info)) {
                    downloadList.add(info);
                }
            }
            notifyDataChanged();
        }

        /**
         * Takes the collection out of the queue; one that is already downloaded keeps its files.
         */
        public void removeDownload(RssDownloadCollectionsInfo info) {
            synchronized (downloadList) {
                int index = downloadList.indexOf(info);
                if (index >= 0) {
                    downloadList.remove(index);
                    if (index <= downloader.currentIndex) {
                        downloader.currentIndex--;
                    }
                }
            }
            notifyDataChanged();
        }

        public void clearDownloads() {
            synchronized (downloadList) {
                downloadList.clear();
                downloader.currentIndex = -1;
            }
            notifyDataChanged();
        }

        public void setDownloadSetting(OfflineSetting offlineSetting) {
            setting = offlineSetting;
        }

        public Downloader getDownloader() {
            return downloader;
        }

        public void setOnDownloadListener(OnDownloadListener onDownloadListener) {
            listener = onDownloadListener;
        }
    }

    /**
     * Works through the queue on its own thread.
     */
    public class Downloader implements Runnable {

        private volatile boolean downloading;
        private volatile boolean cancelled;
        private volatile boolean finished;
        private volatile boolean mobileNetworkAllowed;
        private volatile int currentIndex = -1;
        private volatile int currentProgress;
        private volatile int completedCount;

        public boolean isDownloading() {
            return downloading;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public boolean isFinished() {
            return finished;
        }

        public void setMobileNetworkAllowed(boolean allowed) {
            this.mobileNetworkAllowed = allowed;
        }

        /**
         * Clears the cancel and finish marks of an earlier run.
         */
        public void prepare() {
            cancelled = false;
            finished = false;
        }

        /**
         * Starts the next run from the top of the queue.
         */
        public void reset() {
            currentIndex = -1;
            currentProgress = 0;
            completedCount = 0;
        }

        public synchronized void start() {
            if (downloading) {
                return;
            }
            downloading = true;
            cancelled = false;
            new Thread(this, "RssDownloader").start();
        }

        public void cancel() {
            cancelled = true;
        }

        /**
         * Progress over the whole queue, 100 for each collection.
         */
        public int getProgress() {
            return Math.max(currentIndex, 0) * 100 + currentProgress;
        }

        public int getCurrentIndex() {
            return currentIndex;
        }

        public int getCompletedCount() {
            return completedCount;
        }

        @Override
        public void run() {
            try {
                while (!cancelled) {
                    final RssDownloadCollectionsInfo item;
                    synchronized (downloadList) {
                        if (currentIndex + 1 >= downloadList.size()) {
                            break;
                        }
                        item = downloadList.get(currentIndex + 1);
                    }
                    if (setting != null && setting.getWifiOnly() == 1 && !mobileNetworkAllowed
                            && !StringUtils2.isWifiConnected(getApplicationContext())) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.showWifiDialog();
                                }
                            }
                        });
                        return;
                    }
                    currentIndex++;
                    currentProgress = 0;
                    item.setProgress(0);
                    postProgress(item);
                    if (download(item)) {
                        completedCount++;
                    }
                    currentProgress = 100;
                    item.setProgress(100);
                    postProgress(item);
                }
                finished = !cancelled;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onDataChanged();
                            listener.onFinished();
                        }
                    }
                });
            } finally {
                downloading = false;
            }
        }

        private void postProgress(final RssDownloadCollectionsInfo item) {
            final int index = currentIndex;
            final int progress = currentProgress;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onProgress(index, item.getSiteName(), progress);
                    }
                }
            });
        }
    }

    /**
     * Fetches the collection's articles and keeps them in the offline folder under its id.
     */
    private boolean download(RssDownloadCollectionsInfo item) {
        StringBuilder query = new StringBuilder();
        ApiUrls.add(query, "uuid", item.getSiteId());
        ApiUrls.add(query, "resourceType", item.getResourceType());
        Bundle args = new Bundle();
        // path inferred: the article list of a channel for offline reading
        args.putString(DataLoader.KEY_API_URL, ApiUrls.url("rss-offline-articles", query));
        OutputStream out = null;
        try {
            String content = DataLoader.loadContent(args);
            if (content == null) {
                return false;
            }
            File dir = new File(getFilesDir(), OFFLINE_DIR);
            if (!dir.exists() && !dir.mkdirs()) {
                return false;
            }
            out = new FileOutputStream(new File(dir, item.getSiteId() + ".json"));
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void notifyDataChanged() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDataChanged();
                }
            }
        });
    }
}
