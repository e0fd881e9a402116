package app.lib.reader.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps, per book, the cursor of the last complete page mark sync.
 */
public class MarkSyncHelper {

    public static final String PREFS_NAME = "reader_mark_sync";
    public static final String KEY_PAGE_MARK = "page_mark_sync_";

    public static void update(Context context, String bookKey, long lastValue) {
        prefs(context).edit().putLong(KEY_PAGE_MARK + bookKey, lastValue).apply();
    }

    /**
     * The stored cursor of the book; 0 when it was never synced.
     */
    public static long get(Context context, String bookKey) {
        return prefs(context).getLong(KEY_PAGE_MARK + bookKey, 0L);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
