/*
 * Wraps the shared FileDbManager singleton in a BaseDatabase and exposes it through the public
 * dbManager field.
 */
package app.database2;

import android.content.Context;

import app.database.BaseDatabase;

public class FileDbHolder extends BaseDatabase {
    public DbManager dbManager = null;

    public FileDbHolder(Context context) {
        dbManager = FileDbManager.getInstance(context);
    }
}
