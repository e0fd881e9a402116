// Stand-in for the China Mobile one-tap login SDK (com.cmic.gen.sdk.auth.GenTokenListener).
package com.cmic.gen.sdk.auth;

import org.json.JSONObject;

public interface GenTokenListener {

    void onGetTokenComplete(int resultCode, JSONObject jsonObject);
}
