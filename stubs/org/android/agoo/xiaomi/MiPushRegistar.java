// Stand-in for Umeng push's Xiaomi channel registrar org.android.agoo.xiaomi.MiPushRegistar.
// The vendor channel does not exist here: registers nothing.
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {

    public static void register(Context context, String appId, String appKey) {
    }
}
