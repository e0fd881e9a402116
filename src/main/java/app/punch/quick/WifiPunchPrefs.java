/*
 * Reads and writes the older per-account quick punch settings kept in the "wifi_punch" preferences
 * file, and moves them into PunchSettings once. Every key is a prefix constant followed by the
 * current account's puid, so each account keeps separate values in the one file. migrateLegacyData
 * copies each value to PunchSettings, marks the transfer done, then clears and deletes the file.
 * Once that mark is set, it only logs and returns.
 */
package app.punch.quick;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.study.account.AccountManager;

import app.util.TaskRunner;
import app.util.ThrowingRunnable;
import app.cache.store.Logger2;

import java.io.File;

/**
 * The values that migrateLegacyData copies end up in PunchSettings, which WifiPunchManager reads.
 */
@Deprecated
public class WifiPunchPrefs {

    /**
     * Name of the preferences file. deletePrefsFile builds the on-disk file name from it, so the
     * two must stay in step.
     */
    public static final String PREFS_NAME = "wifi_punch";

    /**
     * 上次打卡的时间
     */
    public static final String LAST_PUNCH_TIME_KEY = "last_punch_time_";

    /**
     * 开启上班wifi快捷打卡
     */
    public static final String QUICK_PUNCH_KEY = "sp_wifi_quick_punch_";

    /**
     * 开启下班wifi快捷打卡
     */
    public static final String AFTER_WORK_QUICK_PUNCH_KEY = "sp_wifi_quick_punch_after_work_";

    /**
     * 快捷打卡开始时间
     */
    public static final String QUICK_PUNCH_START_KEY = "quick_punch_time_start_";

    /**
     * 快捷打卡结束时间
     */
    public static final String QUICK_PUNCH_END_KEY = "quick_punch_time_end_";

    /**
     * 快捷打卡下班开始时间
     */
    public static final String AFTER_WORK_START_KEY = "quick_punch_after_work_time_start_";

    /**
     * 快捷打卡下班结束时间
     */
    public static final String AFTER_WORK_END_KEY = "quick_punch_after_work_time_end_";

    /**
     * 是否显示考勤红点
     */
    public static final String RED_DOT_KEY = "red_dot_";

    /**
     * 自动打卡红点
     */
    public static final String AUTO_PUNCH_RED_DOT_KEY = "auto_punch_red_dot_";

    /**
     * Per-account key holding the time setAutoReminderTime last ran, in epoch milliseconds.
     */
    public static final String AUTO_REMINDER_TIME_KEY = "auto_set_reminder_time_";

    /**
     * Per-account key holding the time setAutoOperationTime last ran, in epoch milliseconds.
     */
    public static final String AUTO_OPERATION_TIME_KEY = "auto_set_operation_time_";

    /**
     * A null context is ignored. Key example: puid "1001" stores under "last_punch_time_1001".
     * apply() writes to disk asynchronously, while reads right after already see the new in-memory
     * value.
     */
    public static void setLastPunchTime(Context context, long time) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit();
        if (editor != null) {
            editor.putLong(LAST_PUNCH_TIME_KEY + AccountManager.getInstance().getCurrentAccount().getPuid(), time).apply();
        }
    }

    /**
     * Unlike setLastPunchTime, there is no null guard here, so the context must not be null.
     */
    public static void setAfterWorkQuickPunch(Context context, boolean enabled) {
        SharedPreferences.Editor editor = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit();
        if (editor != null) {
            editor.putBoolean(AFTER_WORK_QUICK_PUNCH_KEY + AccountManager.getInstance().getCurrentAccount().getPuid(), enabled).apply();
        }
    }

    /**
     * Writes the on-duty switch that isQuickPunch reads back, keyed by the account that is current
     * at call time.
     */
    public static void setQuickPunch(Context context, boolean enabled) {
        SharedPreferences.Editor editor = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit();
        if (editor != null) {
            editor.putBoolean(QUICK_PUNCH_KEY + AccountManager.getInstance().getCurrentAccount().getPuid(), enabled).apply();
        }
    }

    /**
     * Stores the on-duty window start string unchanged; getQuickPunchStart returns it, or "" when
     * unset.
     */
    public static void setQuickPunchStart(Context context, String start) {
        SharedPreferences.Editor editor = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit();
        if (editor != null) {
            editor.putString(QUICK_PUNCH_START_KEY + AccountManager.getInstance().getCurrentAccount().getPuid(), start).apply();
        }
    }

    /**
     * Defaults to 0 when never set. The key uses whichever account is current at call time, so
     * switching accounts reads a different value.
     */
    public static long getAutoReminderTime(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getLong(AUTO_REMINDER_TIME_KEY + AccountManager.getInstance().getCurrentAccount().getPuid(), 0);
    }

    public static long getAutoOperationTime(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getLong(AUTO_OPERATION_TIME_KEY + AccountManager.getInstance().getCurrentAccount().getPuid(), 0);
    }

    /**
     * Returns 0 when setLastPunchTime was never called for the current account.
     */
    public static long getLastPunchTime(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getLong(LAST_PUNCH_TIME_KEY + AccountManager.getInstance().getCurrentAccount().getPuid(), 0);
    }

    /**
     * Defaults to false, so an account with no stored value reads as off. migrateLegacyData copies
     * this value with PunchSettings.setAfterWorkQuickPunch.
     */
    public static boolean isAfterWorkQuickPunch(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(AFTER_WORK_QUICK_PUNCH_KEY + AccountManager.getInstance().getCurrentAccount().getPuid(), false);
    }

    /**
     * Empty string when unset. Migration copies that empty string to PunchSettings as it is.
     */
    public static String getAfterWorkEndTime(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(AFTER_WORK_END_KEY + AccountManager.getInstance().getCurrentAccount().getPuid(), "");
    }

    public static String getAfterWorkStartTime(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(AFTER_WORK_START_KEY + AccountManager.getInstance().getCurrentAccount().getPuid(), "");
    }

    /**
     * Defaults to false; migrateLegacyData copies it with PunchSettings.setQuickPunch.
     */
    public static boolean isQuickPunch(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(QUICK_PUNCH_KEY + AccountManager.getInstance().getCurrentAccount().getPuid(), false);
    }

    public static String getQuickPunchEnd(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(QUICK_PUNCH_END_KEY + AccountManager.getInstance().getCurrentAccount().getPuid(), "");
    }

    public static String getQuickPunchStart(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(QUICK_PUNCH_START_KEY + AccountManager.getInstance().getCurrentAccount().getPuid(), "");
    }

    /**
     * Defaults to false when no value is stored for the current account.
     */
    public static boolean isRedDot(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(RED_DOT_KEY + AccountManager.getInstance().getCurrentAccount().getPuid(), false);
    }

    /**
     * Only ever stores true. In this class the flag is removed only by clearPrefs.
     */
    public static void setAutoPunchRedDot(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit();
        if (editor != null) {
            editor.putBoolean(AUTO_PUNCH_RED_DOT_KEY + AccountManager.getInstance().getCurrentAccount().getPuid(), true).apply();
        }
    }

    /**
     * Stores the current time rather than a passed value; the context must not be null.
     */
    public static void setAutoReminderTime(Context context) {
        SharedPreferences.Editor editor = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit();
        if (editor != null) {
            editor.putLong(AUTO_REMINDER_TIME_KEY + AccountManager.getInstance().getCurrentAccount().getPuid(), System.currentTimeMillis()).apply();
        }
    }

    public static void setAutoOperationTime(Context context) {
        SharedPreferences.Editor editor = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit();
        if (editor != null) {
            editor.putLong(AUTO_OPERATION_TIME_KEY + AccountManager.getInstance().getCurrentAccount().getPuid(), System.currentTimeMillis()).apply();
        }
    }

    public static void setAfterWorkEndTime(Context context, String afterWorkEnd) {
        SharedPreferences.Editor editor = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit();
        if (editor != null) {
            editor.putString(AFTER_WORK_END_KEY + AccountManager.getInstance().getCurrentAccount().getPuid(), afterWorkEnd).apply();
        }
    }

    public static void setAfterWorkStartTime(Context context, String start) {
        SharedPreferences.Editor editor = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit();
        if (editor != null) {
            editor.putString(AFTER_WORK_START_KEY + AccountManager.getInstance().getCurrentAccount().getPuid(), start).apply();
        }
    }

    public static void setQuickPunchEnd(Context context, String end) {
        SharedPreferences.Editor editor = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit();
        if (editor != null) {
            editor.putString(QUICK_PUNCH_END_KEY + AccountManager.getInstance().getCurrentAccount().getPuid(), end).apply();
        }
    }

    /**
     * Defaults to false; migration passes it to PunchSettings.setAutoPunchRedDot.
     */
    public static boolean isAutoPunchRedDot(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(AUTO_PUNCH_RED_DOT_KEY + AccountManager.getInstance().getCurrentAccount().getPuid(), false);
    }


    /**
     * A null context is ignored, as in setLastPunchTime and setAutoPunchRedDot.
     */
    public static void setRedDot(Context context, boolean red) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit();
        if (editor != null) {
            editor.putBoolean(RED_DOT_KEY + AccountManager.getInstance().getCurrentAccount().getPuid(), red).apply();
        }
    }

    /**
     * Removes every key in the file for all accounts, not only the current one.
     */
    public static void clearPrefs(Context context) {
        SharedPreferences.Editor editor = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit();
        if (editor != null) {
            editor.clear().apply();
        }
    }

    /**
     * Deletes the XML file on a TaskRunner thread, using the path
     * /data/data/<package>/shared_prefs/wifi_punch.xml built from the package name and PREFS_NAME.
     * A missing file is skipped.
     */
    public static void deletePrefsFile(Context context) {
        TaskRunner.execute(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                File sharedPrefsDir = new File("/data/data/" + context.getPackageName() + "/shared_prefs", PREFS_NAME + ".xml");
                if (sharedPrefsDir.exists()) {
                    sharedPrefsDir.delete();
                }
            }
        });
    }

    /**
     * One-time move of legacy settings into PunchSettings, called at the start of each
     * WifiPunchManager.startPunchCheck. All reads happen before clearPrefs, because the getters
     * would return defaults afterwards. The transfer mark is set before clearing, so later calls
     * take the early return.
     */
    public static void migrateLegacyData(Context context) {
        if (PunchSettings.isDataTransferCompleted(context)) {
            // Logs the completed mark and returns without touching the file.
            Logger2.getLogger().i("PunchSharedPreferences", "completedDataTransfer" + PunchSettings.isDataTransferCompleted(context));
            return;
        }
        PunchSettings.setQuickPunch(context, isQuickPunch(context));
        PunchSettings.setAfterWorkQuickPunch(context, isAfterWorkQuickPunch(context));
        PunchSettings.setQuickPunchStart(context, getQuickPunchStart(context));
        PunchSettings.setQuickPunchEnd(context, getQuickPunchEnd(context));

        PunchSettings.setAfterWorkStartTime(context, getAfterWorkStartTime(context));
        PunchSettings.setAfterWorkEndTime(context, getAfterWorkEndTime(context));

        // The four window values come from PunchTimeOptions.getLastOption. Its first boolean
        // selects on-work or off-work, and its second selects start or end.
        PunchSettings.setOnWorkStartTime(context, PunchTimeOptions.getLastOption(context, true, true));
        PunchSettings.setOnWorkEndTime(context, PunchTimeOptions.getLastOption(context, true, false));

        PunchSettings.setOffWorkStartTime(context, PunchTimeOptions.getLastOption(context, false, true));
        PunchSettings.setOffWorkEndTime(context, PunchTimeOptions.getLastOption(context, false, false));

        PunchSettings.setRedDot(context, isRedDot(context));
        PunchSettings.setAutoPunchRedDot(context, isAutoPunchRedDot(context));

        //转换数据完成
        PunchSettings.setDataTransferCompleted(context);
        //移除SP数据
        clearPrefs(context);
        //删除
        deletePrefsFile(context);
    }

}
