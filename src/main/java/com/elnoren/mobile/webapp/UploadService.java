/*
 * Runs an Android bound service that hands uploads to a BookStorage created in onCreate. Clients
 * bind, receive the UploadBinder from onBind, and pass a flag string that names each upload.
 * upload goes through this service's BookStorage instance. The cancel, pause, status, listener and
 * stopAll calls are static BookStorage calls keyed by that flag. Destroying the service stops all
 * uploads first.
 */
package com.elnoren.mobile.webapp;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.api.upload.BookStorage;
import app.api.upload.UploadListener;

import java.io.File;
import java.util.Map;

/**
 * 上传资源
 */
public class UploadService extends Service {

    public BookStorage uploader;
    public UploadBinder binder;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        // Builds the uploader and the binder here, because onBind returns the binder field and the
        // uploader is read through getUploader.
        super.onCreate();
        uploader = new BookStorage(this);
        binder = new UploadBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Ends all uploads through BookStorage before super.onDestroy runs.
        BookStorage.stopAll();
        super.onDestroy();
    }

    public class UploadBinder extends Binder {

        /**
         * Passes failedRetry and every listener to BookStorage unchanged. The flag is the key that
         * the other binder methods later use to reach this upload.
         */
        public void upload(String flag, String url, Map<String, String> params,
                           Map<String, File> files, Map<String, String> headers, int failedRetry, UploadListener... callback) {
            getUploader(UploadService.this).upload(flag, url, params, files, headers, failedRetry, callback);
        }

        public void cancelUpload(String flag) {
            BookStorage.cancel(flag);
        }

        public boolean hasUpload(String flag) {
            return BookStorage.isUploading(flag);
        }

        public void pauseUpload(String flag) {
            BookStorage.pause(flag);
        }

        public void addListener(String flag, UploadListener listener) {
            BookStorage.addListener(flag, listener);
        }

        /**
         * Unlike addListener, this makes the listener the only one of the flag.
         */
        public void setListener(String flag, UploadListener listener) {
            BookStorage.setListener(flag, listener);
        }

        public void stopAll() {
            BookStorage.stopAll();
        }

    }

    /**
     * Reads the given service's uploader field, which stays null until that service's onCreate has
     * run.
     */
    public static BookStorage getUploader(UploadService service) {
        return service.uploader;
    }
}
