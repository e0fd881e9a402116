/*
 * Two push entry points: a raw message and a message with extras.
 */
package app.push;

import android.content.Context;

public interface MessageListener {
    void onMessageWithExtras(Context context, String title, String desc, String extra);

    void onMessage(Context context, String message);
}
