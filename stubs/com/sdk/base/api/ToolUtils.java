// Stand-in for the China Unicom one-tap login SDK (com.sdk.base.api.ToolUtils). No sign-in data is
// cached here, so there is nothing to clear.
package com.sdk.base.api;

import android.content.Context;

public class ToolUtils {

    public static void clearCache(Context context) {
    }
}
