package app.push;

import android.content.Context;

public interface MessageCallback {
    void onMessage2(Context context, String message);

    void onMessageWithExtras(Context context, String title, String desc, String extra);

    void onClear(Context context, String threadId);

    void onBadgeCount(Context context, int count);
}
