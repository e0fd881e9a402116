package lib.common.util;

/**
 * Build facts of this app: its app id. The main app is 1000; other builds append their id to the
 * URLs they share.
 */
public class AppInfo {

    public static int appId = 1000;
}
