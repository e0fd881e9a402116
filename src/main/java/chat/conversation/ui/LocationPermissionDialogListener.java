/*
 * Dialog button listener that asks for location permission on behalf of the held map activity,
 * using request code 10500.
 */
package chat.conversation.ui;

import android.content.DialogInterface;

import com.elnoren.mobile.chat.ui.MyLocationMapActivity;

import lib.common.service.location.util.LocationPermissionUtils;

public class LocationPermissionDialogListener implements DialogInterface.OnClickListener {

    public final MyLocationMapActivity activity;

    public LocationPermissionDialogListener(MyLocationMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, so any button triggers the request. The permission result
        // has to be matched against the same code 10500.
        LocationPermissionUtils.requestLocationPermission(activity, 10500);
    }
}
