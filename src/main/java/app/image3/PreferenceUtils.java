package app.image3;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写工具。Without a file name the values live in {@link #DEFAULT_NAME}.
 */
public class PreferenceUtils {

    public static final String DEFAULT_NAME = "app_preferences";

    private static SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences(name != null ? name : DEFAULT_NAME, Context.MODE_PRIVATE);
    }

    // ---------------------------------------------------------------- String

    public static String getString(Context context, String name, String key, String defValue) {
        return prefs(context, name).getString(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return getString(context, DEFAULT_NAME, key, defValue);
    }

    public static String getString(Context context, String key) {
        return getString(context, DEFAULT_NAME, key, null);
    }

    public static void putString(Context context, String name, String key, String value) {
        prefs(context, name).edit().putString(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        putString(context, DEFAULT_NAME, key, value);
    }

    public static String getDefaultString(Context context, String key, String defValue) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }

    // ---------------------------------------------------------------- int

    public static int getInt(Context context, String name, String key, int defValue) {
        return prefs(context, name).getInt(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getInt(context, DEFAULT_NAME, key, defValue);
    }

    public static void putInt(Context context, String name, String key, int value) {
        prefs(context, name).edit().putInt(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        putInt(context, DEFAULT_NAME, key, value);
    }

    // ---------------------------------------------------------------- long

    public static long getLong(Context context, String name, String key, long defValue) {
        return prefs(context, name).getLong(key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        return getLong(context, DEFAULT_NAME, key, defValue);
    }

    public static void putLong(Context context, String name, String key, long value) {
        prefs(context, name).edit().putLong(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        putLong(context, DEFAULT_NAME, key, value);
    }

    // ---------------------------------------------------------------- boolean

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context, DEFAULT_NAME).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context, DEFAULT_NAME).edit().putBoolean(key, value).apply();
    }

    // ---------------------------------------------------------------- any type

    /**
     * Stores a String, Integer, Long, Float or Boolean under its own type; any other value is
     * stored as its text, and null removes the key.
     */
    public static void put(Context context, String key, Object value) {
        put(context, DEFAULT_NAME, key, value);
    }

    public static void put(Context context, String name, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context, name).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    public static void save(Context context, String key, Object value) {
        put(context, key, value);
    }

    /**
     * Reads the key with the type of defValue (String, Integer, Long, Float or Boolean);
     * defValue when the key is missing.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, String key, T defValue) {
        SharedPreferences sp = prefs(context, DEFAULT_NAME);
        if (!sp.contains(key)) {
            return defValue;
        }
        Object value;
        if (defValue instanceof Integer) {
            value = sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            value = sp.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            value = sp.getFloat(key, (Float) defValue);
        } else if (defValue instanceof Boolean) {
            value = sp.getBoolean(key, (Boolean) defValue);
        } else {
            value = sp.getString(key, defValue == null ? null : defValue.toString());
        }
        return (T) value;
    }

    public static Object getValue(Context context, String key, Object defValue) {
        return get(context, key, defValue);
    }

    public static Object getPreference(Context context, String key, Object defValue) {
        return get(context, key, defValue);
    }

    public static boolean contains(Context context, String key) {
        return prefs(context, DEFAULT_NAME).contains(key);
    }

    public static void remove(Context context, String key) {
        prefs(context, DEFAULT_NAME).edit().remove(key).apply();
    }

    public static void remove(Context context, String name, String key) {
        prefs(context, name).edit().remove(key).apply();
    }

    /**
     * Removes every value of the named preferences file.
     */
    public static void clear(Context context, String name) {
        prefs(context, name).edit().clear().apply();
    }
}
