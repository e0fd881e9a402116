/*
 * Answers CLIENT_OPEN_AIASSISTANT by starting the robot activity from the stored host activity,
 * without extras; the params string is ignored.
 */
package app.webapp.jsbridge.features;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.robot.RobotActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;

/**
 * 打开AI助手
 */
@Protocol(name = "CLIENT_OPEN_AIASSISTANT")
public class OpenAiAssistantAction extends BaseProtocol {

    /**
     * Holds the constructor's activity, which execute uses both as the intent's context and to
     * start the screen.
     */
    public Activity currentActivity;

    public OpenAiAssistantAction(Activity activity, WebClient client) {
        super(activity, client);
        this.currentActivity = activity;
    }

    @Override
    public void execute(String params) {
        currentActivity.startActivity(new Intent(currentActivity, RobotActivity.class));
    }
}
