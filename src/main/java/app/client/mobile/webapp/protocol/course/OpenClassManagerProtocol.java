package app.client.mobile.webapp.protocol.course;

import android.app.Activity;

import com.elnoren.mobile.fanya.ui.TeacherClassManagerActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.util2.StringUtils3;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONObject;

/**
 * 打开班级管理（教师）
 */
@Protocol(name = "CLIENT_OPEN_CLASSMANAGER")
public class OpenClassManagerProtocol extends BaseProtocol {

    public OpenClassManagerProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String data) {
        if (StringUtils3.isEmpty(data)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(data);
            // The screen closes itself when classId or courseId is missing.
            TeacherClassManagerActivity.start(getActivity(), object.optString("classId"),
                    object.optString("courseId"), object.optString("className"),
                    object.optInt("isMirror"), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
