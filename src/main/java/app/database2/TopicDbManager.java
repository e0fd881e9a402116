/*
 * Keeps one TopicDbManager for the process, built lazily from the application context;
 * DbRegistry.initAll supplies topicDbName and topicTables, last in its sequence.
 */
package app.database2;

import android.content.Context;

public class TopicDbManager extends DbManager {
    public static TopicDbManager topicInstance = null;

    public TopicDbManager(Context context) {
        super(context);
    }

    public static synchronized TopicDbManager getInstance(Context context) {
        if (topicInstance == null) {
            topicInstance = new TopicDbManager(context.getApplicationContext());
        }
        return topicInstance;
    }
}
