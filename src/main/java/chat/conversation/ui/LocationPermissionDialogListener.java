package chat.conversation.ui;

import android.content.DialogInterface;

import com.elnoren.mobile.chat.ui.MyLocationMapActivity;

import app.api.location.permission.PermissionHelper;

public class LocationPermissionDialogListener implements DialogInterface.OnClickListener {

    public final MyLocationMapActivity activity;

    public LocationPermissionDialogListener(MyLocationMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PermissionHelper.requestPermission(activity, 10500);
    }
}
