/*
 * Answers CLIENT_OPEN_CHOOSE_SEAT by starting the seat-choosing main screen from the inherited
 * activity, with no extras; the params string is ignored.
 */
package app.webapp.jsbridge.actions;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.reserveseat.ui.ChooseSeatMainActivity;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;

/**
 * 打开选座系统
 */
@Protocol(name = "CLIENT_OPEN_CHOOSE_SEAT")
public class OpenChooseSeatAction extends BaseProtocol {

    public OpenChooseSeatAction(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String params) {
        Intent intent = new Intent(activity, ChooseSeatMainActivity.class);
        activity.startActivity(intent);
    }
}
