// Stand-in for Umeng push's vivo channel registrar org.android.agoo.vivo.VivoRegister.
// The vendor channel does not exist here: registers nothing.
package org.android.agoo.vivo;

import android.content.Context;

public class VivoRegister {

    public static void register(Context context) {
    }
}
