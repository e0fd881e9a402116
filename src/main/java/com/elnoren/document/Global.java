package com.elnoren.document;

/**
 * Values the whole app shares at run time.
 */
public class Global {

    /**
     * The latest version name the server reported; empty until a version check answered.
     */
    public static String verName = "";

    /**
     * The download address of the latest version.
     */
    public static String downloadUrl = "";

    /**
     * What the latest version brings, or the server's error text when the check failed.
     */
    public static String updateInfo = "";

    /**
     * Whether the latest version must be installed.
     */
    public static boolean isForcedUpdate = false;

    /**
     * Whether the server asks to switch to another app, at switchApkUrl; isForcedSwitch 1 forces it.
     */
    public static boolean isSwitchApk = false;

    public static int isForcedSwitch = 0;

    public static String switchApkUrl = "";
}
