package com.calvodor.android.lps;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Receives the events that an LPS connection sends (message, auth result, state change) and
 * hands each to the listener of the connection's type on the main thread.
 */
public class RKPushNotifyService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LPS.dispatch(intent);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
