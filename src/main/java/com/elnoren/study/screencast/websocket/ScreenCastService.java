/*
 * Keeps a foreground service running for screen casting. Each start request shows the ongoing
 * notification, marks the service as running in ScreenCastManager and opens a websocket client for
 * the signed-in account's puid. If ClassCastScreenManager reports screen state 1 at that moment, a
 * CastSession is started and screenStateListener is registered. A later state of 0 then stops the
 * session and, unless CastState is still active, the service itself; a closed websocket event also
 * stops the service. onDestroy undoes the work in reverse order: it clears the running flag,
 * removes the notification, detaches the listener, stops the session and releases the client
 * manager.
 */
package com.elnoren.study.screencast.websocket;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.R;

import app.screencast.ScreenCastCallback2;
import app.core.study.screencast.cast.CastSession;
import app.core.study.screencast.cast.CastState;
import app.core.study.screencast.cast.ScreenCastManager;
import app.core.study.screencast.cast.event.WsEvent;
import app.core.study.screencast.cast.socket.WsClient;
import app.core.study.screencast.cast.socket.WsClientManager;
import app.core.study.screencast.cast.socket.listener.WsListener;
import app.util2.Logger2;

public class ScreenCastService extends Service {
    public static final String TAG = ScreenCastService.class.getSimpleName();
    public static final int NOTIFICATION_ID = 0x1001;
    public static final String CHANNEL_ID = "elnoren_screen_cast_id";
    public static final String CHANNEL_NAME = "学习通";

    public String puid;
    public WsClient wsClient;
    public CastSession castSession;

    public ScreenCastCallback2 screenStateListener = new ScreenCastCallback2() {
        @Override
        public void onStateChanged(int screen) {
            if (screen == 0) {
                // Only state 0 is acted on; other values are ignored. Stopping the service leads
                // to onDestroy, which calls detachSession again; that second call finds
                // castSession null and only removes the callback.
                detachSession();
                if (!CastState.getInstance().isActive()) {
                    ScreenCastService.this.stopSelf();
                }
            }
        }
    };

    public WsListener wsListener = new WsListener() {
        @Override
        public void onWsEvent(WsEvent event) {
            // Connect and disconnect events are only logged; only a closed event ends the service.
            if (event.isConnected()) {
                Logger2.log(TAG, "ws connect");
            } else if (event.isDisconnected()) {
                Logger2.log(TAG, "ws disconnect:" + event.getReason());
            } else if (event.isClosed()) {
                ScreenCastService.this.stopSelf();
            }
        }
    };


    public ScreenCastService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Clearing the flag mirrors the true value set in onStartCommand.
        ScreenCastManager.getInstance().setServiceRunning(false);
        stopForeground(true);
        disconnect();
        super.onDestroy();
    }

    private void disconnect() {
        if (wsListener != null) {
            wsClient.removeListener(wsListener);
        }
        detachSession();
        WsClientManager.getInstance().release();
        // Nulling the field drops the reference to a client whose manager has just been released.
        wsClient = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Showing the notification first puts the service in the foreground before any connection
        // work runs.
        showForegroundNotification();
        ScreenCastManager.getInstance().setServiceRunning(true);
        connect();
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // new start intents are pending, so a cast is not resumed on its own.
        return Service.START_NOT_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void connect() {
        // connect runs on every start request, not only the first, so each request reads the
        // current puid and asks the manager for a client again.
        puid = AccountManager.getInstance().getAccount().getPuid();
        wsClient = WsClientManager.getInstance().createClient(puid);
        wsClient.addListener(wsListener);
        // Without state 1, no session is created and screenStateListener is never registered, so
        // screen changes do not stop the service; only a closed websocket or an explicit stop
        // does.
        if (ClassCastScreenManager.getInstance().getScreenState() == 1) {
            startSession();
        }
    }


    private void showForegroundNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from API 26 on. The channel is silent, with no sound,
        // vibration or lights, and hidden on the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            mChannel.setName(CHANNEL_NAME);
            mChannel.setDescription("");
            mChannel.setSound(null, null);
            mChannel.enableVibration(false);
            mChannel.enableLights(false);
            notificationManager.createNotificationChannel(mChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
                CHANNEL_ID);
        builder.setContentTitle("课程服务");
        builder.setContentText("课程服务正在后台运行");
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setAutoCancel(true);
        builder.setShowWhen(true);
        builder.setSmallIcon(R.drawable.study_screencast_ic_launcher);
        NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, builder.build());
        // notify and startForeground use the same NOTIFICATION_ID, so both refer to one
        // notification entry.
        startForeground(NOTIFICATION_ID, builder.build());
    }

    private void startSession() {
        // An existing session is reused and started again rather than replaced.
        if (castSession == null) {
            castSession = new CastSession(puid);
        }
        castSession.start();
        ClassCastScreenManager.getInstance().addScreenCastCallback(screenStateListener);
    }

    private void detachSession() {
        if (castSession != null) {
            castSession.stop();
            castSession = null;
        }
        ClassCastScreenManager.getInstance().removeScreenCastCallback(screenStateListener);
    }
}
