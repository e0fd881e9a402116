package com.calvodor.sdkbase.impl;

import android.content.Context;

import com.calvodor.android.lps.util.NetWorkUtil;

/**
 * How many messages one getMessage request asks for: more on Wi-Fi than on a mobile network.
 */
public class GetMessage {

    public static final int COUNT_WIFI = 50;
    public static final int COUNT_MOBILE = 20;

    public static GetMessage mInstance;

    public final Context mContext;

    public static synchronized GetMessage getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new GetMessage(context);
        }
        return mInstance;
    }

    private GetMessage(Context context) {
        this.mContext = context;
    }

    public int getCountOfGetMessage() {
        return NetWorkUtil.isWifi(mContext) ? COUNT_WIFI : COUNT_MOBILE;
    }
}
