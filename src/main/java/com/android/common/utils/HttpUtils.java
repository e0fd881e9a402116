package com.android.common.utils;

import app.util2.CommonUtils2;
import app.util2.Md5Utils;

/**
 * Request helpers shared by the course url builders.
 */
public class HttpUtils {

    /**
     * The encode parameter of a signed request: MD5 over the current time and the app's signKey,
     * signed the way CommonUtils2 signs its own requests.
     */
    public static String getEncode() {
        String time = String.valueOf(System.currentTimeMillis());
        return Md5Utils.md5("_time=" + time + "&DESKey=" + CommonUtils2.signKey);
    }
}
