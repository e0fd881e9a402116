package com.zalveto.rtcengine.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 桌面共享前台服务
 * The service that keeps screen sharing running while the app is in the background. Screen
 * capture needs a foreground service (Android O and above), so the service goes to the foreground
 * as soon as it is created; the subclass supplies the notification in
 * showForegroundNotification().
 */
public abstract class ZalveToDesktopService extends Service {

    /**
     * Shows the foreground notification of the share (calls startForeground).
     */
    public abstract void showForegroundNotification();

    @Override
    public void onCreate() {
        super.onCreate();
        showForegroundNotification();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }
}
