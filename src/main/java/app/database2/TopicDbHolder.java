/*
 * Wraps the shared TopicDbManager singleton in a BaseDatabase and exposes it through the public
 * dbManager field.
 */
package app.database2;

import android.content.Context;

import app.database.BaseDatabase;

public class TopicDbHolder extends BaseDatabase {
    public DbManager dbManager = null;

    public TopicDbHolder(Context context) {
        dbManager = TopicDbManager.getInstance(context);
    }
}
