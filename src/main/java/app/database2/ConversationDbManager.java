/*
 * Keeps one ConversationDbManager for the process, created lazily from the application context;
 * DbRegistry.initAll gives it conversationDbName and conversationTables before first use.
 */
package app.database2;

import android.content.Context;

public class ConversationDbManager extends DbManager {
    public static ConversationDbManager conversationInstance = null;

    public ConversationDbManager(Context context) {
        super(context);
    }

    public static synchronized ConversationDbManager getInstance(Context context) {
        if (conversationInstance == null) {
            conversationInstance = new ConversationDbManager(context.getApplicationContext());
        }
        return conversationInstance;
    }
}
