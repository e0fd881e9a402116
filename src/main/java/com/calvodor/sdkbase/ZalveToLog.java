package com.calvodor.sdkbase;

import android.util.Log;

import com.calvodor.sdkbase.interfaces.ZalveToLogCallBack;

/**
 * Log of the SDK. Every line goes to logcat and, when one is set, to the app's callback.
 */
public class ZalveToLog {

    public static ZalveToLogCallBack logCallBack;

    public static void setZalveToLogCallBack(ZalveToLogCallBack callback) {
        logCallBack = callback;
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

    public static void e(String tag, String msg, Throwable tr) {
        log(Log.ERROR, tag, msg, tr);
    }

    public static void log(int level, String tag, String msg) {
        log(level, tag, msg, null);
    }

    /**
     * A throwable's stack trace is added to the message on its own lines.
     */
    public static void log(int level, String tag, String msg, Throwable tr) {
        String text = msg == null ? "" : msg;
        if (tr != null) {
            text = text + '\n' + Log.getStackTraceString(tr);
        }
        Log.println(level, tag == null ? "ZalveTo" : tag, text);
        ZalveToLogCallBack callback = logCallBack;
        if (callback != null) {
            callback.onLog(level, tag, text);
        }
    }
}
