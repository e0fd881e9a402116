package app.core.main.pref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 文字识别设置：拍照识别前是否先做图片矫正
 */
public class OcrPreferences {

    public static final String PREFS_NAME = "ocr_settings";
    public static final String KEY_WARP = "warp_enabled";

    public static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isWarpEnabled(Context context) {
        return getPrefs(context).getBoolean(KEY_WARP, true);
    }

    public static void setWarpEnabled(Context context, boolean enabled) {
        getPrefs(context).edit().putBoolean(KEY_WARP, enabled).apply();
    }
}
