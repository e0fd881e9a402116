// Stand-in for the China Mobile one-tap login SDK (com.cmic.gen.sdk.auth.GenAuthnHelper). Carrier sign-in
// cannot be had here: every request answers a failure result without a token.
package com.cmic.gen.sdk.auth;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class GenAuthnHelper {

    /** The SDK's code for "no network to the carrier". */
    private static final int NO_NETWORK = 200022;

    private static GenAuthnHelper instance;

    private GenAuthnHelper() {
    }

    public static synchronized GenAuthnHelper getInstance(Context context) {
        if (instance == null) {
            instance = new GenAuthnHelper();
        }
        return instance;
    }

    public void mobileAuth(String appId, String appKey, GenTokenListener listener) {
        JSONObject result = new JSONObject();
        try {
            result.put("resultCode", String.valueOf(NO_NETWORK));
            result.put("desc", "carrier sign-in not available");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onGetTokenComplete(NO_NETWORK, result);
    }
}
