// Stand-in for com.tby.fixcrash.FixAndroidPCrash (not served by the registry): on Android P the live SDKs'
// use of hidden APIs makes the system show its compatibility warning; this marks that warning as already
// shown for the process, so it stays away.
package com.tby.fixcrash;

import android.os.Build;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FixAndroidPCrash {

    private static final String TAG = "FixAndroidPCrash";

    public static void fixAndroidPCrash() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = activityThreadClass.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);
            Field warningShown = activityThreadClass.getDeclaredField("mHiddenApiWarningShown");
            warningShown.setAccessible(true);
            warningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            Log.w(TAG, "hidden API warning flag not reachable", e);
        }
    }
}
