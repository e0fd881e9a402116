package app.push;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Push settings and the device token of the push channel, with the time it was saved and the
 * results of the last alias registration and removal, in one private preferences file.
 */
public class TokenStore {

    public static final String PREF_NAME = "push_token";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_TOKEN_TIME = "token_Time";
    public static final String KEY_ADD_STATE = "add_client_state";
    public static final String KEY_CANCEL_STATE = "cancel_client_state";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored value, or "" when there is none.
     */
    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    /**
     * The stored flag; a flag never set counts as on (push messages are accepted by default).
     */
    public static boolean getBoolean(Context context, String key) {
        return getPreferences(context).getBoolean(key, true);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    /**
     * Saves the token with the current time.
     */
    public static void saveToken(Context context, String token) {
        getPreferences(context).edit()
                .putString(KEY_TOKEN, token)
                .putString(KEY_TOKEN_TIME, String.valueOf(System.currentTimeMillis()))
                .apply();
    }

    /**
     * True when time (milliseconds, as saved by saveToken) lies less than hours in the past.
     */
    public static boolean isRecent(String time, int hours) {
        long saved = Long.parseLong(time);
        return System.currentTimeMillis() - saved < hours * 60L * 60L * 1000L;
    }

    /**
     * Forgets the result of the last alias removal, once an alias was registered again.
     */
    public static void clearAddState(Context context) {
        getPreferences(context).edit().remove(KEY_CANCEL_STATE).apply();
    }

    /**
     * Forgets the token, its time and both registration results; the settings are kept.
     */
    public static void clear(Context context) {
        getPreferences(context).edit()
                .remove(KEY_TOKEN)
                .remove(KEY_TOKEN_TIME)
                .remove(KEY_ADD_STATE)
                .remove(KEY_CANCEL_STATE)
                .apply();
    }
}
