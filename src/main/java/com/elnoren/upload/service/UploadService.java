/*
 * Bound service that gives clients access to an upload manager through its binder. onCreate builds
 * both the manager and the binder that onBind returns, and onDestroy calls the static
 * UploadManager.release before the framework teardown. Start requests fall through to the default
 * handling.
 */
package com.elnoren.upload.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.elnoren.upload.entity.UploadFileInfo;

import app.reader.download.DownloadListener;
import app.lib.upload.UploadManager;

public class UploadService extends Service {

    public UploadBinder binder;
    public UploadManager uploadManager;

    public class UploadBinder extends Binder {

        public void upload(UploadFileInfo fi, DownloadListener... listeners) {
            // Starting an upload uses the manager of the enclosing service instance. Cancel, stop,
            // status and listener calls below go straight to static UploadManager methods keyed by
            // task id.
            getUploadManager(UploadService.this).upload(fi, listeners);
        }

        public void cancelUpload(String taskId) {
            UploadManager.cancelUpload(taskId);
        }

        public boolean isUploading(String taskId) {
            return UploadManager.isUploading(taskId);
        }

        public void stopUpload(String taskId) {
            UploadManager.stopUpload(taskId);
        }

        public void removeListener(String taskId, DownloadListener listener) {
            UploadManager.removeListener(taskId, listener);
        }

        public void addListener(String taskId, DownloadListener listener) {
            UploadManager.addListener(taskId, listener);
        }

    }

    public static UploadManager getUploadManager(UploadService u) {
        return u.uploadManager;
    }

    @Override
    public IBinder onBind(Intent i) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here rather than in field initializers, so the service's context is attached
        // when the manager receives it.
        uploadManager = new UploadManager(this);
        binder = new UploadBinder();
    }

    @Deprecated
    @Override
    public void onStart(Intent i, int id) {
        super.onStart(i, id);
    }

    @Override
    public int onStartCommand(Intent i, int flag, int id) {
        return super.onStartCommand(i, flag, id);
    }

    @Override
    public void onDestroy() {
        UploadManager.release();
        super.onDestroy();
    }

}
