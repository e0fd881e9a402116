// Stand-in for the Baidu map SDK (com.baidu.mapapi.utils.OpenClientUtil): the installed Baidu Map app.
package com.baidu.mapapi.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class OpenClientUtil {

    /** The Baidu Map app's version code, or 0 when it is not installed. */
    public static int getBaiduMapVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("com.baidu.BaiduMap", 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
