/*
 * Brings the app back to MainTabActivity whenever the page calls CLIENT_EXIT_ALL; the JSON
 * argument is not read.
 */
package app.webapp.protocol;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;

@Protocol(name = "CLIENT_EXIT_ALL")
public class ExitAllProtocol extends BaseProtocol {

    public ExitAllProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String json) {

        Intent intent = new Intent(activity, MainTabActivity.class);
        // CLEAR_TOP finishes the activities above an existing MainTabActivity in the task.
        // SINGLE_TOP lets that instance receive the intent instead of being recreated.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);

    }
}
