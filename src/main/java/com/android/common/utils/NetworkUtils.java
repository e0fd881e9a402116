package com.android.common.utils;

import android.content.Context;

import app.base2.util.StringUtils2;

/**
 * Network state of the device.
 */
public class NetworkUtils {

    /**
     * True when the active network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        return StringUtils2.isNetworkAvailable(context);
    }
}
