package app.reminder.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes strings of one named preferences file.
 */
public class PreferenceStore {
    private SharedPreferences preferences;

    public PreferenceStore(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
