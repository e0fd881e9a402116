package app.main.common.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import d.g.permission.OverlayPermission;

/**
 * The overlay (floating window) permission of the live window: whether it is granted, and asking
 * for it through the explanation dialog and the system settings page.
 */
public class PermissionHelper {

    public interface PermissionCallback {
        /**
         * The user declined in the explanation dialog.
         */
        void onCancel();

        /**
         * The user agreed and the settings page was opened.
         */
        void onConfirm();
    }

    public static boolean hasOverlayPermission(Context context) {
        return OverlayPermission.canDrawOverlay(context);
    }

    /**
     * Explains the permission, then opens the overlay settings page when the user agrees.
     */
    public static void requestOverlayPermission(final Context context, final PermissionCallback callback) {
        OverlayPermission.showPermissionDialog(context, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = OverlayPermission.createOverlayIntent(context);
                if (intent != null) {
                    if (!(context instanceof android.app.Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }
}
