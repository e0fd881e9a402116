/*
 * Starts CourseLauncher with the argument 1 from the current context. The payload is ignored, so
 * every call launches regardless of its content.
 */
package app.webapp.bridge2;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.launch.CourseLauncher;
import d.g.w.filepicker.bridge.BaseProtocol;

/**
 * 课程页面跳转
 */
@Protocol(name = "CLIENT_OPEN_MYLESSONRES")
public class MyLessonResProtocol extends BaseProtocol {

    public MyLessonResProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }


    @Override
    public void handle(String data) {
        CourseLauncher.start(getContext(), 1);
    }
}
