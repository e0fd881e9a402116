package app.main.mobile.shelf.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the resource shelf kept in shared preferences.
 */
public class ShelfPrefs {

    public static final String PREFS_NAME = "shelf_prefs";
    public static final String KEY_SHELF_ID = "shelf_id";
    public static final String KEY_THEME = "theme";
    public static final String KEY_STYLE_INDEX = "style_index";
    public static final String KEY_IGNORE_VERSION = "ignore_version";
    public static final String KEY_LAST_USER_ID = "last_user_id";
    public static final String KEY_LAST_UPDATE_TIME = "last_update_time";
    public static final String KEY_FAVORITES_VERSION = "favorites_version";
    public static final String KEY_RESOURCE_UPDATE_TIME = "resource_update_time";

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

    /**
     * The home theme last chosen; 0 is the default theme.
     */
    public static int getTheme(Context context) {
        if (context == null) {
            return 0;
        }
        return getPrefs(context).getInt(KEY_THEME, 0);
    }

    /**
     * The reading style chosen in the settings; 0 is the first style.
     */
    public static int getStyleIndex(Context context) {
        if (context == null) {
            return 0;
        }
        return getPrefs(context).getInt(KEY_STYLE_INDEX, 0);
    }

    public static void saveStyleIndex(Context context, int styleIndex) {
        getPrefs(context).edit().putInt(KEY_STYLE_INDEX, styleIndex).apply();
    }

    /**
     * The app version the user chose to ignore in the update dialog; null when none.
     */
    public static String getIgnoreVersion(Context context) {
        return getPrefs(context).getString(KEY_IGNORE_VERSION, null);
    }

    public static void setIgnoreVersion(Context context, String version) {
        getPrefs(context).edit().putString(KEY_IGNORE_VERSION, version).apply();
    }

    /**
     * The id of the user the home grid was last shown for; 0 when none.
     */
    public static long getLastUserId(Context context) {
        if (context == null) {
            return 0L;
        }
        return getPrefs(context).getLong(KEY_LAST_USER_ID, 0L);
    }

    /**
     * When the user's subscriptions last changed; 0 when never.
     */
    public static long getLastUpdateTime(Context context) {
        if (context == null) {
            return 0L;
        }
        return getPrefs(context).getLong(KEY_LAST_UPDATE_TIME, 0L);
    }

    public static void setLastUpdateTime(Context context, long time) {
        if (context == null) {
            return;
        }
        getPrefs(context).edit().putLong(KEY_LAST_UPDATE_TIME, time).apply();
    }

    /**
     * Records when a resource of the shelf was last moved or opened.
     */
    public static void setResourceUpdateTime(Context context, long time) {
        if (context == null) {
            return;
        }
        getPrefs(context).edit().putLong(KEY_RESOURCE_UPDATE_TIME, time).apply();
    }

    /**
     * When the user's favorites last changed; a list of favorites reloads when it differs.
     */
    public static long getFavoritesVersion(Context context) {
        if (context == null) {
            return 0L;
        }
        return getPrefs(context).getLong(KEY_FAVORITES_VERSION, 0L);
    }

    public static void setFavoritesVersion(Context context, long version) {
        if (context == null) {
            return;
        }
        getPrefs(context).edit().putLong(KEY_FAVORITES_VERSION, version).apply();
    }
}
