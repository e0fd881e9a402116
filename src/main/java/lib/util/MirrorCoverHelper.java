package lib.util;

import android.content.Context;

import app.dalnetia.mirror.MirrorResolver;
import app.dalnetia.mirror.PanConfig;

/**
 * The unit mirror that covers the default cloud disk address: set from the signed-in account's
 * unit, and dropped again when the account leaves.
 */
public class MirrorCoverHelper {

    /**
     * Puts the cloud disk address back to the default server, so the next account does not use
     * the mirror of the account that signed out.
     */
    public static void clear(Context context) {
        PanConfig.panUrl = MirrorResolver.panBaseUrl;
    }
}
