package com.elnoren.monitor.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import app.analytics.MonitorManager;
import app.monitor.upload.EventUploader;

/**
 * Bound by MonitorManager; while bound it uploads the cached user events and monitoring records
 * every MonitorManager.getUploadInterval() milliseconds, off the main thread.
 */
public class MonitorService extends Service {

    public final IBinder binder = new MonitorBinder();
    public HandlerThread uploadThread;
    public Handler uploadHandler;

    public final Runnable uploadTask = new Runnable() {
        @Override
        public void run() {
            try {
                EventUploader.uploadUserEvents();
                EventUploader.uploadMonitorData();
            } catch (Exception e) {
                e.printStackTrace();
            }
            uploadHandler.postDelayed(this, MonitorManager.getUploadInterval());
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        uploadThread = new HandlerThread("MonitorService");
        uploadThread.start();
        uploadHandler = new Handler(uploadThread.getLooper());
        uploadHandler.postDelayed(uploadTask, MonitorManager.getUploadInterval());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        uploadHandler.removeCallbacks(uploadTask);
        uploadThread.quit();
        super.onDestroy();
    }

    public class MonitorBinder extends Binder {
        public MonitorService getService() {
            return MonitorService.this;
        }
    }
}
