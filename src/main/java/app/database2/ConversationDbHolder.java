/*
 * Wraps the shared ConversationDbManager singleton in a BaseDatabase and exposes it through the
 * public dbManager field.
 */
package app.database2;

import android.content.Context;

import app.database.BaseDatabase;

public class ConversationDbHolder extends BaseDatabase {
    public DbManager dbManager = null;

    public ConversationDbHolder(Context context) {
        dbManager = ConversationDbManager.getInstance(context);
    }
}
