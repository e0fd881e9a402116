package com.calvodor.foundation.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.List;

/**
 * Log of the SDK's lower layers (push connection, SIP engine). Verbose and debug lines show only
 * in debug mode. In the app's main process every line goes to the SDK log
 * (com.calvodor.sdkbase.ZalveToLog, which feeds the app's log callback); in another process it
 * is sent to the main process as the local log broadcast that ZalveToImpl receives.
 */
public class ZalveToLog {

    /** Same action and extras as ZalveToImpl's local log receiver. */
    public static final String ACTION_LOG = "action_remote_log";
    public static final String KEY_LEVEL = "remote_log_key_level";
    public static final String KEY_TAG = "remote_log_key_tag";
    public static final String KEY_CONTENT = "remote_log_key_content";

    public static volatile boolean debug = false;
    public static Context context;
    public static boolean mainProcess = true;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    /**
     * Keeps the application context and notes whether this is the app's main process.
     */
    public static void setContext(Context appContext) {
        context = appContext.getApplicationContext();
        mainProcess = isMainProcess(context);
    }

    public static void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        log(Log.WARN, tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg, null);
    }

    public static void log(int level, String tag, String msg) {
        log(level, tag, msg, null);
    }

    public static void log(int level, String tag, String msg, Throwable tr) {
        if (level < Log.INFO && !debug) {
            return;
        }
        if (mainProcess || context == null) {
            com.calvodor.sdkbase.ZalveToLog.log(level, tag, msg, tr);
            return;
        }
        String text = msg == null ? "" : msg;
        if (tr != null) {
            text = text + '\n' + getStackTraceString(tr);
        }
        Intent intent = new Intent(ACTION_LOG);
        intent.setPackage(context.getPackageName());
        intent.putExtra(KEY_LEVEL, level);
        intent.putExtra(KEY_TAG, tag);
        intent.putExtra(KEY_CONTENT, text);
        context.sendBroadcast(intent);
    }

    /**
     * The stack trace as text; network-unavailable errors (UnknownHostException) give only
     * their name, to keep the log short.
     */
    public static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }
        Throwable t = tr;
        while (t != null) {
            if (t instanceof UnknownHostException) {
                return "UnknownHostException";
            }
            t = t.getCause();
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    private static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = am == null ? null : am.getRunningAppProcesses();
        if (infos == null) {
            return true;
        }
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : infos) {
            if (info.pid == myPid) {
                return context.getPackageName().equals(info.processName);
            }
        }
        return true;
    }
}
