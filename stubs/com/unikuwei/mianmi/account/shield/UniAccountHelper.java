// Stand-in for the China Unicom (Wo) one-tap login SDK (com.unikuwei.mianmi.account.shield.UniAccountHelper).
// Carrier sign-in cannot be had here: every request answers a failure result without data.
package com.unikuwei.mianmi.account.shield;

import android.content.Context;

public class UniAccountHelper {

    private static final UniAccountHelper instance = new UniAccountHelper();

    private String appId;

    public static UniAccountHelper getInstance() {
        return instance;
    }

    public void init(Context context, String appId, String appSecret) {
        this.appId = appId;
    }

    public void mobileAuth(int timeoutMs, ResultListener listener) {
        listener.onResult("{\"resultCode\":1,\"resultMsg\":\"carrier sign-in not available\",\"resultData\":\"\"}");
    }
}
