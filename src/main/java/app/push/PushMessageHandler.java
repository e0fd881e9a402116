package app.push;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.elnoren.mobile.common.NotificationChannelInfo;
import com.elnoren.mobile.push.NotificationClickService;

import app.async.AsyncCallback;

/**
 * The app's side of push: whether pushed messages are shown for the signed-in user, the status-bar
 * notifications for them, and opening the target of a tapped or passed-on message through the
 * dispatcher.
 */
public class PushMessageHandler {

    public static final String KEY_ACCEPT_PUSH = "accept_push_msg";

    public static PushMessageHandler instance;

    /** 是否已为当前用户开启推送 */
    public boolean started;
    public int notificationId;

    public static synchronized PushMessageHandler getInstance() {
        if (instance == null) {
            instance = new PushMessageHandler();
        }
        return instance;
    }

    /**
     * 登录后开始接收推送
     */
    public void start(Application application) {
        register(application);
    }

    /**
     * 注销时停止接收推送，并清除已显示的通知
     */
    public void stop(Context context, AsyncCallback callback) {
        unregister(context, callback);
    }

    public synchronized void register(Context context) {
        started = true;
    }

    public void unregister(Context context, AsyncCallback callback) {
        synchronized (this) {
            started = false;
        }
        cancelAll(context);
        if (callback != null) {
            callback.onPostExecute(null);
        }
    }

    public void enablePush(Context context) {
        TokenStore.putBoolean(context, KEY_ACCEPT_PUSH, true);
    }

    /**
     * Turns pushed notifications off and removes the ones shown.
     */
    public void disablePush(Context context) {
        TokenStore.putBoolean(context, KEY_ACCEPT_PUSH, false);
        cancelAll(context);
    }

    public boolean isPushEnabled(Context context) {
        return TokenStore.getBoolean(context, KEY_ACCEPT_PUSH);
    }

    /**
     * Shows a pushed message in the status bar; tapping it hands message to
     * NotificationClickService. Nothing is shown while push is off or stopped.
     */
    public void showNotification(Context context, String title, String desc, String message) {
        if (!started || !isPushEnabled(context)) {
            return;
        }
        Context appContext = context.getApplicationContext();
        Intent clickIntent = new Intent(appContext, NotificationClickService.class);
        clickIntent.putExtra("customMessage", message);
        int id;
        synchronized (this) {
            id = ++notificationId;
        }
        PendingIntent pendingIntent = PendingIntent.getService(appContext, id, clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext,
                NotificationChannelInfo.CHANNEL_MESSAGE.getChannelId())
                .setSmallIcon(appContext.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(desc)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(id, builder.build());
    }

    /**
     * A message passed on by the system push channel (for example in the launch intent).
     */
    public void handleMessage(Context context, String title, String desc, String extra) {
        onMessageWithExtras(context, title, desc, extra);
    }

    /**
     * Opens the target of a tapped message.
     */
    public void onMessageWithExtras(Context context, String title, String desc, String extra) {
        MessageDispatcher.getInstance().onMessageWithExtras(context, title, desc, extra);
    }

    public void cancelAll(Context context) {
        NotificationManager nm = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }
}
