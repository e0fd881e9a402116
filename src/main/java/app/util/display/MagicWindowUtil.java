/*
 * Reports whether the current Configuration's text contains any of three marker strings. Any
 * exception is printed and yields false, and the result is logged either way.
 */
package app.util.display;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import app.cache.store.Logger2;

public class MagicWindowUtil {
    public static String TAG = "a";

    public static boolean isMagicWindow(Context context) {
        boolean isMagicWindows = false;
        try {
            Resources res = context.getResources();
            if (res != null) {
                Configuration configuration = res.getConfiguration();
                if (configuration != null) {
                    String str = configuration.toString();
                    // A null Resources or Configuration also leaves the result false.
                    if (str.contains("hwMultiwindow-magic") || str.contains("miui-magic-windows") || str.contains("hw-magic-windows")) {
                        isMagicWindows = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger2.getLogger().d(TAG, "hwMagicWindows:" + isMagicWindows);
        return isMagicWindows;
    }
}
