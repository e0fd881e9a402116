package app.util2;

public class AppConfig {
    /**
     * The minimum and current version codes share the same value here.
     */
    public static int minVersionCode = 1000149;
    public static int versionCode = 1000149;
    public static String versionName = "8.6";
    public static String packageName = "com.gartetor.search";
    /**
     * The host starts empty and is expected to be set at runtime.
     */
    public static String serverHost = "";
    public static String uploadUrl;
    public static String shareUrl;
    public static String extraInfo;
    public static int channelId = 2;
}
