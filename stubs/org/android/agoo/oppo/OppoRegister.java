// Stand-in for Umeng push's OPPO channel registrar org.android.agoo.oppo.OppoRegister.
// The vendor channel does not exist here: registers nothing.
package org.android.agoo.oppo;

import android.content.Context;

public class OppoRegister {

    public static void register(Context context, String appKey, String appSecret) {
    }
}
