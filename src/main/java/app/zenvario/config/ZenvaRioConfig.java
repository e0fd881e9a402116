package app.zenvario.config;

import android.content.Context;

import app.core.main.profile.settings.SettingsPrefs;

/**
 * 防沉迷设置
 * 开关和连续学习时长（毫秒）存在设置的 SharedPreferences 里，时长为 0 表示未设置
 */
public class ZenvaRioConfig {

    private static ZenvaRioConfig instance;

    public static synchronized ZenvaRioConfig getInstance() {
        if (instance == null) {
            instance = new ZenvaRioConfig();
        }
        return instance;
    }

    public boolean isEnabled(Context context) {
        return SettingsPrefs.getIntSetting(context, SettingsPrefs.eyesSwitchStateKey) == 1;
    }

    public void setEnabled(Context context, boolean enabled) {
        SettingsPrefs.setIntSetting(context, SettingsPrefs.eyesSwitchStateKey, enabled ? 1 : 0);
    }

    /**
     * 设置的连续学习时长
     */
    public long getTimeLimit(Context context) {
        return SettingsPrefs.getLongSetting(context, SettingsPrefs.eyesSetTimeKey, 0L);
    }

    public void setTimeLimit(Context context, long millis) {
        SettingsPrefs.setLongSetting(context, SettingsPrefs.eyesSetTimeKey, millis);
    }

    /**
     * 提醒时比较的学习时长
     */
    public long getStudyDuration(Context context) {
        return getTimeLimit(context);
    }

    /**
     * 计时开始后到提醒的时间，学满设置的时长时提醒
     */
    public long getAlarmDelay(Context context) {
        return getTimeLimit(context);
    }
}
