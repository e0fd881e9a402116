// Stand-in for Umeng share's com.umeng.socialize.PlatformConfig: keeps the FileProvider
// authorities set for WeChat and QQ sharing.
package com.umeng.socialize;

public class PlatformConfig {

    private static String wxFileProvider;
    private static String qqFileProvider;

    public static void setWXFileProvider(String authority) {
        wxFileProvider = authority;
    }

    public static void setQQFileProvider(String authority) {
        qqFileProvider = authority;
    }
}
