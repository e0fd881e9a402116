package app.punch.quick;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.elnoren.mobile.R;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

/**
 * Asks for one runtime permission of the punch pages and reports the outcome. A refusal the system
 * will ask about again is reported as a rationale; a lasting refusal either shows the rationale
 * with a way to the app's settings page (opened under requestCode) or is reported as denied.
 */
public class PermissionHelper {

    public interface PermissionCallback {
        void onGranted(String permission);

        void onRationale(String permission);

        void onCancel();

        void onDenied();
    }

    /**
     * @param showRationale whether a lasting refusal shows the rationale dialog (else onDenied)
     * @param cancelable    whether that dialog can be dismissed with back or outside touches
     */
    public static void requestPermissionWithRationale(final FragmentActivity activity, final String permission, final String rationale,
                                                      final int requestCode, final PermissionCallback callback,
                                                      final boolean showRationale, final boolean cancelable) {
        final RxPermissions rxPermissions = new RxPermissions(activity);
        if (rxPermissions.isGranted(permission)) {
            callback.onGranted(permission);
            return;
        }
        rxPermissions.requestEach(permission).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission result) {
                if (result.granted) {
                    callback.onGranted(permission);
                } else if (result.shouldShowRequestPermissionRationale) {
                    callback.onRationale(permission);
                } else if (showRationale) {
                    showSettingsDialog(activity, rationale, requestCode, callback, cancelable);
                } else {
                    callback.onDenied();
                }
            }
        });
    }

    private static void showSettingsDialog(final FragmentActivity activity, String rationale, final int requestCode,
                                           final PermissionCallback callback, boolean cancelable) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.permission_open_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivityForResult(intent, requestCode);
                    }
                })
                .setNegativeButton(R.string.punch_confirm_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.onCancel();
                    }
                })
                .create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                callback.onCancel();
            }
        });
        dialog.show();
    }
}
