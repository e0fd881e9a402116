package com.elnoren.reader.pdz.viewmodel;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The pdz reader's own settings, kept across books: the window brightness from 0 to 255, or -1
 * to follow the system.
 */
public class ReadSetting {

    public static final String PREFS_NAME = "pdz_read_setting";
    public static final String KEY_BRIGHTNESS = "brightness";

    private final SharedPreferences prefs;
    private int brightness;

    public ReadSetting(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        brightness = prefs.getInt(KEY_BRIGHTNESS, -1);
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
        prefs.edit().putInt(KEY_BRIGHTNESS, brightness).apply();
    }
}
