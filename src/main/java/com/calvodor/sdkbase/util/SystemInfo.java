package com.calvodor.sdkbase.util;

import android.content.Context;
import android.os.Build;

/**
 * Device and app facts sent with the profile request.
 */
public class SystemInfo {

    public static String getPackage(Context context) {
        return context.getPackageName();
    }

    public static String getOsName() {
        return "android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
