/*
 * Handles the student-show bridge call and takes one of two routes based on "type". With type 1,
 * the "data" string is parsed into AttShareTeacherScreenData, its share type is set to 1, and
 * ScreenPushLauncher launches a share with 21. With any other type, the string entries of
 * "screenIps" are collected, and GroupScreenActivity is started with them under the "screen_ips"
 * extra.
 */
package app.screencast.js;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.attachment.bean.AttShareTeacherScreenData;
import com.elnoren.mobile.intelligentclassroom.GroupScreenActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.json.GsonFactory;
import d.g.w.filepicker.bridge.BaseProtocol;
import d.g.w.screencast.ScreenPushLauncher;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学生展示
 */
@Protocol(name = "CLIENT_STUDENT_SHOW")
public class StudentShowExecutor extends BaseProtocol {

    /**
     * The same activity that was passed to the base class, kept in a final field so both routes
     * can launch from it.
     */
    public final Activity hostActivity;

    public StudentShowExecutor(Activity activity, WebClient client) {
        super(activity, client);
        hostActivity = activity;
    }

    @Override
    public void execute(String params) {
        try {
            JSONObject obj = new JSONObject(params);
            // A missing type reads as 0 and takes the group-screen route.
            if (obj.optInt("type") == 1) {
                sendTeacherScreenShare(obj);
            } else {
                openGroupScreen(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void sendTeacherScreenShare(JSONObject obj) {
        AttShareTeacherScreenData data = GsonFactory.fromJson(obj.optString("data"), AttShareTeacherScreenData.class);
        // If GsonFactory returns null, nothing is launched.
        if (data == null) {
            return;
        }
        data.setScreenShareType(1);
        ScreenPushLauncher.launchShareWithCode(hostActivity, data, 21);
    }

    private void openGroupScreen(JSONObject obj) {
        ArrayList<String> screenIps = new ArrayList<>();
        try {
            JSONArray array = obj.optJSONArray("screenIps");
            if (array != null) {
                int len = array.length();
                // Entries that are not strings are skipped, e.g. ["a",5,"b"] gives ["a","b"].
                for (int i = 0; i < len; i++) {
                    Object object = array.get(i);
                    if (object instanceof String) {
                        screenIps.add((String) object);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The activity starts even when the array is missing or fails partway. It then gets an
        // empty list or the entries gathered before the error.
        Intent intent = new Intent(hostActivity, GroupScreenActivity.class);
        intent.putStringArrayListExtra("screen_ips", screenIps);
        hostActivity.startActivity(intent);
    }

}
