// Stand-in for the China Unicom one-tap login SDK (com.sdk.mobile.manager.oauth.cucc.OauthManager).
// Carrier sign-in cannot be had here: every request answers onFailed.
package com.sdk.mobile.manager.oauth.cucc;

import android.content.Context;

import com.sdk.base.api.CallBack;

public class OauthManager {

    private static OauthManager instance;

    private OauthManager() {
    }

    public static synchronized OauthManager getInstance(Context context) {
        if (instance == null) {
            instance = new OauthManager();
        }
        return instance;
    }

    public <T> void getAuthoriseCode(int timeoutSeconds, CallBack<T> callBack) {
        callBack.onFailed(1, 1, "carrier sign-in not available", "");
    }
}
