package app.lib.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import d.g.permission.OverlayPermission;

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

    public static boolean checkOverlayPermission(Context context) {
        return hasPermission(context);
    }

    /**
     * Opens the overlay settings page; the answer comes back to the activity under requestCode.
     */
    public static void requestOverlayPermission(Activity activity, int requestCode) {
        Intent intent = OverlayPermission.createOverlayIntent(activity);
        if (intent != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Opens the overlay settings page without waiting for an answer; a non-activity context
     * starts it in a new task.
     */
    public static void requestPermission(Context context) {
        Intent intent = OverlayPermission.createOverlayIntent(context);
        if (intent != null) {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    public static boolean canDrawOverlays(Context context) {
        return hasPermission(context);
    }

    /**
     * Opens the settings page of action (for example Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
     * for this app.
     */
    public static void requestPermission(Context context, String action) {
        Intent intent = new Intent(action, android.net.Uri.parse("package:" + context.getPackageName()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void requestOverlayPermission(Context context) {
        requestPermission(context);
    }
}
