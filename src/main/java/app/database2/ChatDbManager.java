/*
 * Keeps one ChatDbManager for the whole process, apart from DbManager.instance and the other
 * managers; DbRegistry.initAll gives it chatDbName and chatTables.
 */
package app.database2;

import android.content.Context;

public class ChatDbManager extends DbManager {
    public static ChatDbManager chatInstance = null;

    public ChatDbManager(Context context) {
        super(context);
    }

    public static synchronized ChatDbManager getInstance(Context context) {
        if (chatInstance == null) {
            chatInstance = new ChatDbManager(context.getApplicationContext());
        }
        return chatInstance;
    }

}
