package app.core.api.data.dao;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.api.data.OfflineSetting;
import app.mobile.main.rss.FontSetting;

/**
 * Keeps each user's reading settings on the device: the offline download setting and the
 * article text size.
 */
public class StudyLauncher {

    private static final String PREFS_NAME = "rss_offline_settings";
    private static final String KEY_WIFI_ONLY = "wifi_only_";
    private static final String KEY_FONT_LEVEL = "font_level_";

    private static StudyLauncher instance;

    private final SharedPreferences prefs;

    private StudyLauncher(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized StudyLauncher getInstance(Context context) {
        if (instance == null) {
            instance = new StudyLauncher(context);
        }
        return instance;
    }

    /**
     * The user's setting, or null when the user never saved one.
     */
    public OfflineSetting getSetting(String uid) {
        String key = KEY_WIFI_ONLY + uid;
        if (!prefs.contains(key)) {
            return null;
        }
        OfflineSetting setting = new OfflineSetting();
        setting.setUid(uid);
        setting.setWifiOnly(prefs.getInt(key, 0));
        return setting;
    }

    public void saveSetting(OfflineSetting setting) {
        if (setting == null) {
            return;
        }
        prefs.edit().putInt(KEY_WIFI_ONLY + setting.getUid(), setting.getWifiOnly()).apply();
    }

    /**
     * The user's text size setting, or null when the user never saved one.
     */
    public FontSetting getFontSetting(String uid) {
        String key = KEY_FONT_LEVEL + uid;
        if (!prefs.contains(key)) {
            return null;
        }
        FontSetting setting = new FontSetting();
        setting.setUid(uid);
        setting.setFontLevel(prefs.getInt(key, 0));
        return setting;
    }

    public void saveFontSetting(FontSetting setting) {
        if (setting == null) {
            return;
        }
        prefs.edit().putInt(KEY_FONT_LEVEL + setting.getUid(), setting.getFontLevel()).apply();
    }
}
