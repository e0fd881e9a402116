package app.client.mobile.webapp.protocol;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.reminder.activity.RemindBoxActivity;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;

/**
 * Bridge handler for CLIENT_OPEN_REMIND: opens the user's reminder box.
 */
@Protocol(name = "CLIENT_OPEN_REMIND")
public class OpenRemindProtocol extends BaseProtocol {

    public OpenRemindProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String params) {
        activity.startActivity(new Intent(activity, RemindBoxActivity.class));
    }
}
