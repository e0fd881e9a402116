/*
 * Wraps the shared ContactDbManager singleton in a BaseDatabase and exposes it through the public
 * dbManager field.
 */
package app.database2;

import android.content.Context;

import app.database.BaseDatabase;

public class ContactDbHolder extends BaseDatabase {
    public DbManager dbManager = null;

    public ContactDbHolder(Context context) {
        dbManager = ContactDbManager.getInstance(context);
    }
}
