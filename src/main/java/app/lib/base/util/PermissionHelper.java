package app.lib.base.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Checks for the overlay permission that the eye-protection layer needs.
 */
public class PermissionHelper {

    /**
     * Before Android 6.0 the permission is granted at install time.
     */
    public static boolean hasPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.canDrawOverlays(context);
    }
}
