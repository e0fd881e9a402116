// Stand-in for the China Unicom one-tap login SDK (com.sdk.base.module.manager.SDKManager): set-up with
// the app's key and id.
package com.sdk.base.module.manager;

import android.content.Context;

public class SDKManager {

    private static String appKey;
    private static String appId;

    public static void init(Context context, String key, String id) {
        appKey = key;
        appId = id;
    }
}
