package app.shared.reader.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.lib.reader.util.MarkSyncHelper;

/**
 * What the epub reader remembers: per book, when its bookmarks, page marks and reading record
 * were last synced (the server's cursor, 0 for never), and whether the reading guide was shown.
 */
public class ReaderPrefs {

    public static final String PREFS_NAME = "reader_prefs";
    public static final String KEY_BOOK_MARK_SYNC = "book_mark_sync_";
    public static final String KEY_RECORD_SYNC = "record_sync_";
    public static final String KEY_GUIDE = "guide_state";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static long getBookMarkSyncTime(Context context, String bookId) {
        return prefs(context).getLong(KEY_BOOK_MARK_SYNC + bookId, 0L);
    }

    public static void setBookMarkSyncTime(Context context, String bookId, long time) {
        prefs(context).edit().putLong(KEY_BOOK_MARK_SYNC + bookId, time).apply();
    }

    public static long getPageMarkSyncTime(Context context, String bookId) {
        return MarkSyncHelper.get(context, bookId);
    }

    public static long getRecordSyncTime(Context context, String bookId) {
        return prefs(context).getLong(KEY_RECORD_SYNC + bookId, 0L);
    }

    public static void setRecordSyncTime(Context context, String bookId, long time) {
        prefs(context).edit().putLong(KEY_RECORD_SYNC + bookId, time).apply();
    }

    /**
     * 0 until the reading guide was shown, then 1.
     */
    public static int getGuideState(Context context) {
        return prefs(context).getInt(KEY_GUIDE, 0);
    }

    public static void setGuideState(Context context, int state) {
        prefs(context).edit().putInt(KEY_GUIDE, state).apply();
    }
}
