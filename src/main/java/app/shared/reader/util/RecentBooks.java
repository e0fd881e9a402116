package app.shared.reader.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The books opened in the reader lately, the latest first (at most MAX_COUNT).
 */
public class RecentBooks {

    public static final int MAX_COUNT = 20;
    public static final String PREFS_NAME = "reader_recent_books";
    public static final String KEY_IDS = "ids";

    public static void add(Context context, String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        List<String> ids = get(context);
        ids.remove(bookId);
        ids.add(0, bookId);
        while (ids.size() > MAX_COUNT) {
            ids.remove(ids.size() - 1);
        }
        prefs(context).edit().putString(KEY_IDS, TextUtils.join("\n", ids)).apply();
    }

    public static List<String> get(Context context) {
        String stored = prefs(context).getString(KEY_IDS, "");
        List<String> ids = new ArrayList<>();
        if (!TextUtils.isEmpty(stored)) {
            ids.addAll(Arrays.asList(stored.split("\n")));
        }
        return ids;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
