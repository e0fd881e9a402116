package app.client.mobile.webapp.protocol.common;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.main.ui.MainTabChangeManager;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;

/**
 * Bridge handler for CLIENT_GOTO_HOME_TAB: closes the pages above the main tabs and shows the
 * home tab.
 */
@Protocol(name = "CLIENT_GOTO_HOME_TAB")
public class LoginManager extends BaseProtocol {

    public LoginManager(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String params) {
        // The main tabs open on the manager's current tab; without FLAG_ACTIVITY_SINGLE_TOP the
        // cleared-to activity is made anew and so picks the home tab up.
        MainTabChangeManager.getInstance().setCurrentTab(MainTabActivity.TAB_HOME);
        Intent intent = new Intent(activity, MainTabActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
}
