/*
 * Wraps the shared ChatDbManager singleton in a BaseDatabase and exposes it through the public
 * dbManager field.
 */
package app.database2;

import android.content.Context;

import app.database.BaseDatabase;

public class ChatDbHolder extends BaseDatabase {
    public DbManager dbManager = null;

    public ChatDbHolder(Context context) {
        dbManager = ChatDbManager.getInstance(context);
    }
}
