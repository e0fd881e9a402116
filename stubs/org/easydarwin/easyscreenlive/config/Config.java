// Stand-in for the EasyScreenLive library (org.easydarwin.easyscreenlive.config.Config): push settings
// kept in the app's preferences.
package org.easydarwin.easyscreenlive.config;

import android.content.Context;

public class Config {

    private static final String PREFS = "easy_screen_live";
    private static final String KEY_ENABLE_AUDIO = "enable_audio";

    public static void saveEnableAudio(Context context, String enableAudio) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_ENABLE_AUDIO, enableAudio).apply();
    }

    public static String getEnableAudio(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ENABLE_AUDIO, "0");
    }
}
