// Stand-in for Umeng push's Meizu channel registrar org.android.agoo.mezu.MeizuRegister.
// The vendor channel does not exist here: registers nothing.
package org.android.agoo.mezu;

import android.content.Context;

public class MeizuRegister {

    public static void register(Context context, String appId, String appKey) {
    }
}
