/*
 * A web-app bridge protocol named CLIENT_OPEN_CURRICULUM that opens the curriculum screen from the
 * host activity whenever menu data arrives.
 */
package app.webapp.protocol;

import android.app.Activity;
import android.os.Bundle;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.base.lifecycle.ActivityLauncher;
import app.curriculum.ui.CurriculumActivity;
import d.g.w.filepicker.bridge.BaseProtocol;

/**
 * 工作台webapp 课程表
 */
@Protocol(name = "CLIENT_OPEN_CURRICULUM")
public class CurriculumProtocol extends BaseProtocol {

    public CurriculumProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void onMenuData(String data) {
        // The data string is never read, and the launch always carries an empty Bundle.
        ActivityLauncher.launch(activity, CurriculumActivity.class, new Bundle());
    }


}
