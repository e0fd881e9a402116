/*
 * Wraps the shared LogDbManager singleton in a BaseDatabase and exposes it through the public
 * dbManager field.
 */
package app.database2;

import android.content.Context;

import app.database.BaseDatabase;

public class LogDbHolder extends BaseDatabase {
    public DbManager dbManager = null;

    public LogDbHolder(Context context) {
        dbManager = LogDbManager.getInstance(context);
    }
}
