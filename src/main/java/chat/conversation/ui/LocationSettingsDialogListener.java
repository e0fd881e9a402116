/*
 * Dialog button listener that, on any button, checks the location permission. If it is granted, it
 * shows a toast and starts location updates. If not, it shows a toast and closes the activity.
 */
package chat.conversation.ui;

import android.content.DialogInterface;

import com.elnoren.mobile.chat.ui.MyLocationMapActivity;
import com.elnoren.mobile.sign.util.LocationUtils;

import lib.common.service.location.util.LocationPermissionUtils;
import app.util2.ToastUtils2;

public class LocationSettingsDialogListener implements DialogInterface.OnClickListener {

    public final MyLocationMapActivity activity;

    public LocationSettingsDialogListener(MyLocationMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (LocationPermissionUtils.hasLocationPermission(activity)) {
            ToastUtils2.show(activity, "");
            // The location singleton receives the application context rather than the activity.
            LocationUtils.getInstance(activity.getApplicationContext()).startLocation();
        } else {
            ToastUtils2.show(activity, "");
            // Finishing the activity ends the map screen when permission is still missing.
            activity.finish();
        }
    }
}
