/*
 * Push callbacks for a plain message, a message with title, description and extra, a token, and a
 * badge count.
 */
package app.push;

import android.content.Context;

public interface MessageCallback {
    void onMessage(Context context, String message);

    void onMessageWithExtras(Context context, String title, String desc, String extra);

    void onTokenReceived(Context context, String token);

    void onBadgeCount(Context context, int count);
}
