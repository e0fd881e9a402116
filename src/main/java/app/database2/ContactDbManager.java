/*
 * Holds the single ContactDbManager, built lazily under the class lock from the application
 * context so it never pins an Activity; DbRegistry.initAll hands it contactDbName and
 * contactTables.
 */
package app.database2;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ContactDbManager extends DbManager {
    public static ContactDbManager contactInstance = null;
    public Map<Long, DbOpenHelper> helperCache = new HashMap<>();

    public ContactDbManager(Context context) {
        super(context);
    }

    public static synchronized ContactDbManager getInstance(Context context) {
        if (contactInstance == null) {
            contactInstance = new ContactDbManager(context.getApplicationContext());
        }
        return contactInstance;
    }
}
