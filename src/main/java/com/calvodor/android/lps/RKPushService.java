package com.calvodor.android.lps;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs while an LPS connection works, so the system keeps the process (and the connection's
 * thread) alive; LPS starts it on connect and stops it on unInit.
 */
public class RKPushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
