/*
 * Answers CLIENT_OPEN_SCHEDULE by having ActivityLauncher build an intent that hosts the schedule
 * fragment with an empty bundle, then starting that intent.
 */
package app.webapp.jsbridge.actions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.base.lifecycle.ActivityLauncher;
import app.todo.sync.ScheduleFragment;
import app.util2.StringUtils3;
import d.g.w.filepicker.bridge.BaseProtocol;

/**
 * 打开日程
 */

@Protocol(name = "CLIENT_OPEN_SCHEDULE")
public class OpenScheduleAction extends BaseProtocol {

    public OpenScheduleAction(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String params) {
        // A blank params string ends the call before anything opens, although the value is not
        // read afterwards; any non-blank string, such as "{}", opens the schedule.
        if (StringUtils3.isBlank(params)) {
            return;
        }
        Intent intent = ActivityLauncher.createIntent(activity, ScheduleFragment.class, new Bundle(), false);
        activity.startActivity(intent);
    }

}
