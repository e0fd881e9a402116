/*
 * Android Service that owns a DownloadManager and accepts commands through ACTION_DOWNLOAD intents
 * in onStartCommand or through the DownloadBinder returned by onBind. Enqueueing goes through the
 * manager instance built in onCreate, while removal, cancellation, listener registration and the
 * tracking check use static DownloadManager methods keyed by task id.
 */
package com.elnoren.download.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import app.reader.download.DownloadListener;
import app.reader.download.DownloadManager;
import app.reader.download.action.DownloadActions;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;

public class DownloadService extends Service {
    public DownloadManager downloadManager;
    public DownloadBinder binder;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both are created here, so onBind and onStartCommand, which the system calls after
        // onCreate, see non-null values.
        downloadManager = new DownloadManager(this);
        binder = new DownloadBinder();
    }
    @Override
    public void onDestroy() {
        DownloadManager.cancelAll();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null
                && intent.getAction().equals(DownloadActions.ACTION_DOWNLOAD)) {
            // type selects the command; when absent it is -1, which matches no case, so the intent
            // is ignored.
            int flag = intent.getIntExtra("type", -1);
            String id = intent.getStringExtra("id");
            switch (flag) {
                case 3:
                    if (!TextUtils.isEmpty(id)) {
                        DownloadManager.removeTask(id); // 删除某个下载任务
                    }
                    break;
                case 4: // 取消下载
                    if (!TextUtils.isEmpty(id)) {
                        DownloadManager.cancelTask(id);
                    }
                    break;
                case 6:
                    String url = intent.getStringExtra("url");
                    String path = intent.getStringExtra("path");
                    // An id is required here; url and path are passed on unchecked.
                    if (TextUtils.isEmpty(id)) {
                        break;
                    }
                    // Skips ids already tracked, so repeated start intents for one id do not
                    // enqueue it twice.
                    if (!DownloadManager.isTracked(id)) {
                        downloadManager.enqueueWithListeners(id, url, path);
                    }
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public class DownloadBinder extends Binder { // service 与 activity通信的桥梁

        /**
         * The three overloads differ only in whether client or headers is given; the other is
         * passed as null.
         */
        public void startDownload(String id, String url, String path, DownloadListener... callback) {
            downloadManager.enqueue(id, url, path, null, null, callback);
        }

        public void startDownload(String id, String url, String path, Header[] headers, DownloadListener... callback) {
            downloadManager.enqueue(id, url, path, null, headers, callback);
        }

        public void startDownload(String id, String url, String path,
                                  HttpClient client, DownloadListener... callback) {
            downloadManager.enqueue(id, url, path, client, null, callback);
        }

        /**
         * The argument is used as the task id, as in the type-3 intent branch.
         */
        public void cancelDownload(String downloadUrl) {
            DownloadManager.removeTask(downloadUrl);
        }

        /**
         * Same cancelTask call as the type-4 intent branch.
         */
        public void pauseDownload(String downloadUrl) {
            DownloadManager.cancelTask(downloadUrl);
        }

        /**
         * Uses setTaskListener, while registerListener2 uses addTaskListener.
         */
        public void registerListener(String id, DownloadListener callback) {
            DownloadManager.setTaskListener(id, callback);
        }

        public void registerListener2(String id, DownloadListener callback) {
            DownloadManager.addTaskListener(id, callback);
        }

        public boolean isDownloading(String id) {
            return DownloadManager.isTracked(id);
        }

    }
}
