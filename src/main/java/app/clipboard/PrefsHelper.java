package app.clipboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import java.util.Map;
import java.util.Set;

/**
 * SharedPreferences 获取工具。
 * <p>
 * {@link #get} and {@link #open} give a {@link Store}: the preferences file of the name, plus
 * its primary store, a second file (name + {@link #PRIMARY_SUFFIX}) that newer code writes to.
 * Callers read the primary store first and fall back to the plain file, which holds values
 * written before the primary store existed.
 */
public class PrefsHelper {

    public static final String PRIMARY_SUFFIX = "_primary";

    public static SharedPreferences getPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * The Store of the name; read as SharedPreferences it is the plain file, as getPrefs always
     * gave.
     */
    public static Store getPrefs(Context context, String name) {
        return get(context, name);
    }

    public static SharedPreferences prefs(Context context, String name) {
        return getPreferences(context, name);
    }

    public static SharedPreferences getInstance(Context context, String name) {
        return getPreferences(context, name);
    }

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return getPreferences(context, name);
    }

    public static Store get(Context context, String name) {
        return new Store(getPreferences(context, name),
                getPreferences(context, name + PRIMARY_SUFFIX));
    }

    public static Store open(Context context, String name) {
        return get(context, name);
    }

    /**
     * The plain preferences file, with its primary store beside it.
     */
    public static class Store implements SharedPreferences {

        private final SharedPreferences plain;
        private final SharedPreferences primary;

        public Store(SharedPreferences plain, SharedPreferences primary) {
            this.plain = plain;
            this.primary = primary;
        }

        public SharedPreferences primary() {
            return primary;
        }

        public SharedPreferences getPrimary() {
            return primary;
        }

        public SharedPreferences getSecurePreferences() {
            return primary;
        }

        public SharedPreferences getDelegate() {
            return primary;
        }

        public SharedPreferences getPreferences() {
            return primary;
        }

        @Override
        public Map<String, ?> getAll() {
            return plain.getAll();
        }

        @Nullable
        @Override
        public String getString(String key, @Nullable String defValue) {
            return plain.getString(key, defValue);
        }

        @Nullable
        @Override
        public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
            return plain.getStringSet(key, defValues);
        }

        @Override
        public int getInt(String key, int defValue) {
            return plain.getInt(key, defValue);
        }

        @Override
        public long getLong(String key, long defValue) {
            return plain.getLong(key, defValue);
        }

        @Override
        public float getFloat(String key, float defValue) {
            return plain.getFloat(key, defValue);
        }

        @Override
        public boolean getBoolean(String key, boolean defValue) {
            return plain.getBoolean(key, defValue);
        }

        @Override
        public boolean contains(String key) {
            return plain.contains(key);
        }

        @Override
        public Editor edit() {
            return plain.edit();
        }

        @Override
        public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
            plain.registerOnSharedPreferenceChangeListener(listener);
        }

        @Override
        public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
            plain.unregisterOnSharedPreferenceChangeListener(listener);
        }
    }
}
