package app.main.mobile.shelf.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the resource shelf kept in shared preferences.
 */
public class ShelfPrefs {

    public static final String PREFS_NAME = "shelf_prefs";
    public static final String KEY_SHELF_ID = "shelf_id";

    public static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The shelf whose web page should refresh once it is shown; 0 when none.
     */
    public static long getShelfId(Context context) {
        if (context == null) {
            return 0L;
        }
        return getPrefs(context).getLong(KEY_SHELF_ID, 0L);
    }

    public static void setShelfId(Context context, long shelfId) {
        if (context == null) {
            return;
        }
        getPrefs(context).edit().putLong(KEY_SHELF_ID, shelfId).apply();
    }
}
