/*
 * Wraps the main DbManager singleton, not a subclass, in a BaseDatabase through the public
 * dbManager field.
 */
package app.database2;

import android.content.Context;

import app.database.BaseDatabase;

public class MainDbHolder extends BaseDatabase {
    public DbManager dbManager = null;

    public MainDbHolder(Context context) {
        dbManager = DbManager.getInstance(context);
    }
}
