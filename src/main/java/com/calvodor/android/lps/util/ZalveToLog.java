/*
 * Forwards each logging call unchanged to the class of the same name in the shared foundation
 * utilities, giving this package a local entry point. Every method except getStackTraceString is
 * synchronized on this class, so logging calls made through it run one at a time.
 */
package com.calvodor.android.lps.util;

public class ZalveToLog {

    public synchronized static void d(String tag, String msg) {
        com.calvodor.foundation.common.util.ZalveToLog.d(tag, msg);
    }

    public synchronized static void e(String tag, String msg) {
        com.calvodor.foundation.common.util.ZalveToLog.e(tag, msg);
    }

    public static String getStackTraceString(Throwable tr) {
        return com.calvodor.foundation.common.util.ZalveToLog.getStackTraceString(tr);
    }

    public synchronized static void i(String tag, String msg) {
        com.calvodor.foundation.common.util.ZalveToLog.i(tag, msg);
    }

    public synchronized static void v(String tag, String msg) {
        com.calvodor.foundation.common.util.ZalveToLog.v(tag, msg);
    }

    public synchronized static void w(String tag, String msg) {
        com.calvodor.foundation.common.util.ZalveToLog.w(tag, msg);
    }

    /**
     * Delegates to the four-argument overload with a null throwable.
     */
    public synchronized static void log(int android_util_Log_priority, String tag, String msg) {
        log(android_util_Log_priority, tag, msg, null);
    }

    public synchronized static void log(int android_util_Log_priority, String tag, String msg, Throwable tr) {
        com.calvodor.foundation.common.util.ZalveToLog.log(android_util_Log_priority, tag, msg, tr);
    }

    public synchronized static void w(String tag, String msg, Throwable throwable) {
        com.calvodor.foundation.common.util.ZalveToLog.w(tag, msg, throwable);
    }

}
