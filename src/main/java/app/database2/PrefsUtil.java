/*
 * Thin static wrappers over the default SharedPreferences for strings, ints and longs, plus a
 * helper that scopes a key to the signed-in account. Every write uses commit, which saves
 * synchronously, and its boolean result is dropped.
 */
package app.database2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.elnoren.study.account.AccountManager;

import app.util2.TextUtil;

public class PrefsUtil {
    public static final String firstLoadTopicTime = "first_loadTopic_time";
    public static final String firstLoadGroupTime = "first_loadGroup_time";

    public static final String firstLaunchVersion = "first_launch_version";
    public static final String firstLaunchTime = "first_launch_time";

    /**
     * Uses 0 as the default, so a missing key and a stored 0 can't be told apart.
     */
    public static long getLongOrZero(Context context, String key) {
        return getLong2(context, key, 0);
    }

    public static String getString2(Context context, String key, String defaultString) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(key, defaultString);
    }

    // Appends the current account's fid and uid to the key
    public static String buildUserKey(Context context, String key) {
        String fid = TextUtil.toText(AccountManager.getInstance().getCurrentAccount().getFid());
        // No separator is placed between key and fid: if toText gives "12" and "345", the key
        // "last_sync" becomes "last_sync12_345".
        key += fid + "_" + TextUtil.toText(AccountManager.getInstance().getCurrentAccount().getUid());
        return key;
    }

    /**
     * The third argument is the value written, not a default.
     */
    public static void putString2(Context context, String key, String defaultString) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = prefs.edit();
        editor.putString(key, defaultString);
        editor.commit();
    }

    public static String getStringOrNull(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(key, null);
    }

    /**
     * A missing key returns 0; SharedPreferences throws ClassCastException if the key holds
     * another type, and the same holds for the other typed getters here.
     */
    public static int getInt2(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(key, 0);
    }

    public static void putInt2(Context context, String key, int intValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = prefs.edit();
        editor.putInt(key, intValue);
        editor.commit();
    }


    public static void putLong2(Context context, String key, long value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static long getLong2(Context context, String key, long defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong(key, defaultValue);
    }

}
