package com.calvodor.sdkbase.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value settings of the SDK kept in one SharedPreferences file; values are written at once
 * (commit), since the SDK reads them back from other threads right after.
 */
public class CommonConfig {

    public static final String NAME = "zalveto_common_config";

    public final SharedPreferences preferences;

    public CommonConfig(Context context) {
        this(context, NAME);
    }

    protected CommonConfig(Context context, String name) {
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public void put(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public void put(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }

    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public void remove(String key) {
        preferences.edit().remove(key).commit();
    }

    public void clear() {
        preferences.edit().clear().commit();
    }
}
