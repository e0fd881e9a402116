/*
 * Holds shared setting keys and session flags as static fields. Every int and long read, write and
 * removal goes through PreferenceUtils into the one store named by PREFS_NAME, so callers pass
 * only a key.
 */
package app.core.main.profile.settings;

import android.content.Context;

import app.image3.PreferenceUtils;

public class SettingsPrefs {
    public static int zeroInt = 0;
    public static int oneInt = 1;
    public static int otherInt = 0;
    /**
     * Session switches read by the push and chat code: 1 means popups are off, mode 0 is the normal mode.
     */
    public static int mode = 0;
    /**
     * These are plain static ints, so they reset when the process restarts and are not kept in the
     * store.
     */
    public static int popupDisabled = 0;
    public static int noticePopupDisabled = 0;
    public static String PREFS_NAME = "sp_setting_status";
    public static String noticeDetailStateKey = "noticeDetailState_";
    public static String noticeDialogStateKey = "notice_dialog_state_";
    public static String newMsgStateKey = "newMsgState_";
    public static String eyesSwitchStateKey = "eyes_swithchState_";
    public static String eyesSetTimeKey = "eyes_setIime_";
    public static String eyesSwitchKey = "eyesSwitch_state";
    public static String saveImageSwitchKey = "save_image_switch_state";
    public static String saveVideoSwitchKey = "save_video_switch_state";

    public static String youngsterModeStateKey = "youngster_mode_state_";
    public static String youngsterModeSetTimeKey = "youngster_mode_set_time_";

    /**
     * Reads with a default of 0, so an absent key and a stored 0 give the same result.
     */
    public static int getIntSetting(Context context, String key) {
        return getIntSetting(context,key,0);
    }
    public static void setIntSetting(Context context, String key, int value) {
        PreferenceUtils.putInt(context, PREFS_NAME, key, value);
    }

    /**
     * Returns defValue when the key has not been stored in this store.
     */
    public static int getIntSetting(Context context, String key, int defValue) {
        return PreferenceUtils.getInt(context, PREFS_NAME, key, defValue);
    }

    public static void setLongSetting(Context context, String key, long value) {
        PreferenceUtils.putLong(context, PREFS_NAME, key, value);
    }

    public static long getLongSetting(Context context, String key,long defValue) {
        return PreferenceUtils.getLong(context, PREFS_NAME, key, defValue);
    }

    /**
     * After removal, the getters return their default again.
     */
    public static void removeSetting(Context context, String key) {
        PreferenceUtils.remove(context, PREFS_NAME, key);
    }
}
