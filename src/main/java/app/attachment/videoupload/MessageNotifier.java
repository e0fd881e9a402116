package app.attachment.videoupload;

import android.app.NotificationManager;
import android.content.Context;

import com.hyphenate.chat.EMMessage;

import app.swipeback.AppContext;

/**
 * Status-bar notices of chat messages: a message's notice is tagged with its message id.
 */
public class MessageNotifier {
    public static final int NOTIFICATION_ID = 341;

    /**
     * Removes the notice of message (a recalled message must not stay in the status bar).
     */
    public void cancel(EMMessage message) {
        if (message == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) AppContext.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(message.getMsgId(), NOTIFICATION_ID);
        }
    }
}
