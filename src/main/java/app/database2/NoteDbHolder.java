/*
 * Wraps the shared NoteDbManager singleton in a BaseDatabase and exposes it through the public
 * dbManager field.
 */
package app.database2;

import android.content.Context;

import app.database.BaseDatabase;

public class NoteDbHolder extends BaseDatabase {
    public DbManager dbManager = null;

    public NoteDbHolder(Context context) {
        dbManager = NoteDbManager.getInstance(context);
    }
}
