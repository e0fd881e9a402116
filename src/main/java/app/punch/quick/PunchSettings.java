package app.punch.quick;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elnoren.study.account.AccountManager;

/**
 * The WiFi punch settings of the current account (keys end with its puid), the successor of the
 * legacy WifiPunchPrefs file, whose values migrateLegacyData copies here once.
 * <p>
 * Times kept: the quick punch windows as "hour,minute" (punch in/out start and end), and the auto
 * punch windows as minutes before/after work taken from PunchTimeOptions (wifi punch in/out start
 * and end, read as on/off duty minutes).
 */
public class PunchSettings {

    public static final String PREFS_NAME = "punch_settings";

    public static final String KEY_DATA_TRANSFER = "data_transfer_completed_";
    public static final String KEY_QUICK_PUNCH = "quick_punch_";
    public static final String KEY_AFTER_WORK_QUICK_PUNCH = "after_work_quick_punch_";
    public static final String KEY_PUNCH_IN_START = "punch_in_start_";
    public static final String KEY_PUNCH_IN_END = "punch_in_end_";
    public static final String KEY_PUNCH_OUT_START = "punch_out_start_";
    public static final String KEY_PUNCH_OUT_END = "punch_out_end_";
    public static final String KEY_WIFI_PUNCH_IN_START = "wifi_punch_in_start_";
    public static final String KEY_WIFI_PUNCH_IN_END = "wifi_punch_in_end_";
    public static final String KEY_WIFI_PUNCH_OUT_START = "wifi_punch_out_start_";
    public static final String KEY_WIFI_PUNCH_OUT_END = "wifi_punch_out_end_";
    public static final String KEY_AUTO_PUNCH_IN = "auto_punch_in_";
    public static final String KEY_AUTO_PUNCH_OUT = "auto_punch_out_";
    public static final String KEY_MENU_RED_DOT_READ = "menu_red_dot_read_";
    public static final String KEY_AUTO_PUNCH_RED_DOT = "auto_punch_red_dot_";
    public static final String KEY_TIME_SETTING_SAVED = "time_setting_saved_";
    public static final String KEY_LAST_SYNC_TIME = "last_sync_time_";
    public static final String KEY_REMINDER_RESET_TIME = "reminder_reset_time_";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String key(String name) {
        return name + AccountManager.getInstance().getCurrentAccount().getPuid();
    }

    private static boolean getBoolean(Context context, String name) {
        return prefs(context).getBoolean(key(name), false);
    }

    private static void putBoolean(Context context, String name, boolean value) {
        prefs(context).edit().putBoolean(key(name), value).apply();
    }

    private static String getString(Context context, String name) {
        return prefs(context).getString(key(name), "");
    }

    private static void putString(Context context, String name, String value) {
        prefs(context).edit().putString(key(name), value).apply();
    }

    private static long getLong(Context context, String name) {
        return prefs(context).getLong(key(name), 0L);
    }

    private static void putNow(Context context, String name) {
        prefs(context).edit().putLong(key(name), System.currentTimeMillis()).apply();
    }

    public static boolean isDataTransferCompleted(Context context) {
        return getBoolean(context, KEY_DATA_TRANSFER);
    }

    public static void setDataTransferCompleted(Context context) {
        putBoolean(context, KEY_DATA_TRANSFER, true);
    }

    public static boolean isQuickPunchEnabled(Context context) {
        return getBoolean(context, KEY_QUICK_PUNCH);
    }

    public static void setQuickPunch(Context context, boolean enabled) {
        putBoolean(context, KEY_QUICK_PUNCH, enabled);
    }

    public static boolean isAfterWorkQuickPunchEnabled(Context context) {
        return getBoolean(context, KEY_AFTER_WORK_QUICK_PUNCH);
    }

    public static void setAfterWorkQuickPunch(Context context, boolean enabled) {
        putBoolean(context, KEY_AFTER_WORK_QUICK_PUNCH, enabled);
    }

    // Quick punch windows ("hour,minute"); the legacy quick punch times are the punch-in window,
    // the legacy after-work times the punch-out window.

    public static String getPunchInStartTime(Context context) {
        return getString(context, KEY_PUNCH_IN_START);
    }

    public static void setPunchInStartTime(Context context, String time) {
        putString(context, KEY_PUNCH_IN_START, time);
    }

    public static void setQuickPunchStart(Context context, String time) {
        setPunchInStartTime(context, time);
    }

    public static String getPunchInEndTime(Context context) {
        return getString(context, KEY_PUNCH_IN_END);
    }

    public static void setPunchInEndTime(Context context, String time) {
        putString(context, KEY_PUNCH_IN_END, time);
    }

    public static void setQuickPunchEnd(Context context, String time) {
        setPunchInEndTime(context, time);
    }

    public static String getPunchOutStartTime(Context context) {
        return getString(context, KEY_PUNCH_OUT_START);
    }

    public static void setPunchOutStartTime(Context context, String time) {
        putString(context, KEY_PUNCH_OUT_START, time);
    }

    public static void setAfterWorkStartTime(Context context, String time) {
        setPunchOutStartTime(context, time);
    }

    public static String getPunchOutEndTime(Context context) {
        return getString(context, KEY_PUNCH_OUT_END);
    }

    public static void setPunchOutEndTime(Context context, String time) {
        putString(context, KEY_PUNCH_OUT_END, time);
    }

    public static void setAfterWorkEndTime(Context context, String time) {
        setPunchOutEndTime(context, time);
    }

    // Auto punch windows, in minutes as PunchTimeOptions lists them.

    public static String getWifiPunchInStartTime(Context context) {
        return getString(context, KEY_WIFI_PUNCH_IN_START);
    }

    public static void setWifiPunchInStartTime(Context context, String minutes) {
        putString(context, KEY_WIFI_PUNCH_IN_START, minutes);
    }

    public static void setOnWorkStartTime(Context context, String minutes) {
        setWifiPunchInStartTime(context, minutes);
    }

    public static String getWifiPunchInEndTime(Context context) {
        return getString(context, KEY_WIFI_PUNCH_IN_END);
    }

    public static void setWifiPunchInEndTime(Context context, String minutes) {
        putString(context, KEY_WIFI_PUNCH_IN_END, minutes);
    }

    public static void setOnWorkEndTime(Context context, String minutes) {
        setWifiPunchInEndTime(context, minutes);
    }

    public static String getWifiPunchOutStartTime(Context context) {
        return getString(context, KEY_WIFI_PUNCH_OUT_START);
    }

    public static void setWifiPunchOutStartTime(Context context, String minutes) {
        putString(context, KEY_WIFI_PUNCH_OUT_START, minutes);
    }

    public static void setOffWorkStartTime(Context context, String minutes) {
        setWifiPunchOutStartTime(context, minutes);
    }

    public static String getWifiPunchOutEndTime(Context context) {
        return getString(context, KEY_WIFI_PUNCH_OUT_END);
    }

    public static void setWifiPunchOutEndTime(Context context, String minutes) {
        putString(context, KEY_WIFI_PUNCH_OUT_END, minutes);
    }

    public static void setOffWorkEndTime(Context context, String minutes) {
        setWifiPunchOutEndTime(context, minutes);
    }

    /**
     * The auto punch-in window start in minutes; without a stored value, the default option that
     * PunchTimeOptions gives.
     */
    public static String getOnDutyStartMinutes(Context context) {
        return orDefault(getWifiPunchInStartTime(context), context, true, true);
    }

    public static String getOnDutyEndMinutes(Context context) {
        return orDefault(getWifiPunchInEndTime(context), context, true, false);
    }

    public static String getOffDutyStartMinutes(Context context) {
        return orDefault(getWifiPunchOutStartTime(context), context, false, true);
    }

    public static String getOffDutyEndMinutes(Context context) {
        return orDefault(getWifiPunchOutEndTime(context), context, false, false);
    }

    private static String orDefault(String value, Context context, boolean forWork, boolean forward) {
        return TextUtils.isEmpty(value) ? PunchTimeOptions.getLastOption(context, forWork, forward) : value;
    }

    public static boolean isAutoPunchInEnabled(Context context) {
        return getBoolean(context, KEY_AUTO_PUNCH_IN);
    }

    public static void setAutoPunchInEnabled(Context context, boolean enabled) {
        putBoolean(context, KEY_AUTO_PUNCH_IN, enabled);
    }

    public static boolean isAutoPunchOutEnabled(Context context) {
        return getBoolean(context, KEY_AUTO_PUNCH_OUT);
    }

    public static void setAutoPunchOutEnabled(Context context, boolean enabled) {
        putBoolean(context, KEY_AUTO_PUNCH_OUT, enabled);
    }

    // The settings menu's red dot shows until the user has seen the new setting.

    public static boolean isMenuRedDotRead(Context context) {
        return getBoolean(context, KEY_MENU_RED_DOT_READ);
    }

    /**
     * The title bar's red dot follows the same flag as the menu's: hidden once read.
     */
    public static boolean isTitleRedDotRead(Context context) {
        return isMenuRedDotRead(context);
    }

    public static void setRedDot(Context context, boolean read) {
        putBoolean(context, KEY_MENU_RED_DOT_READ, read);
    }

    public static void setRedDotVisible(Context context, boolean read) {
        setRedDot(context, read);
    }

    public static void clearRedDot(Context context, boolean read) {
        setRedDot(context, read);
    }

    public static void setAutoPunchRedDot(Context context, boolean read) {
        putBoolean(context, KEY_AUTO_PUNCH_RED_DOT, read);
    }

    public static boolean isTimeSettingSaved(Context context) {
        return getBoolean(context, KEY_TIME_SETTING_SAVED);
    }

    public static void markTimeSettingSaved(Context context) {
        putBoolean(context, KEY_TIME_SETTING_SAVED, true);
    }

    /**
     * Stamps the end of a reminder sync; WifiPunchManager syncs again when it is stale.
     */
    public static void markSynced(Context context) {
        putNow(context, KEY_LAST_SYNC_TIME);
    }

    public static long getLastSyncTime(Context context) {
        return getLong(context, KEY_LAST_SYNC_TIME);
    }

    public static void saveReminderResetTime(Context context) {
        putNow(context, KEY_REMINDER_RESET_TIME);
    }

    public static long getReminderResetTime(Context context) {
        return getLong(context, KEY_REMINDER_RESET_TIME);
    }
}
