package app.client.mobile.webapp.protocol.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ui.AddStudentActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.util2.StringUtils3;

import org.json.JSONObject;

/**
 * Bridge handler for CLIENT_ADD_MEMBER: opens the add-student screen for the page's course class
 * ("courseId", "classId"); when members were added the page is answered with "result" 1.
 */
@Protocol(name = "CLIENT_ADD_MEMBER")
public class AddMemberProtocol extends BaseProtocol {

    public final int addMemberRequestCode = generateRequestCode(AddStudentActivity.class.getName());

    public AddMemberProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            String classId = json.optString("classId");
            String courseId = json.optString("courseId");
            if (StringUtils3.isEmpty(classId) || StringUtils3.isEmpty(courseId)) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("classId", classId);
            bundle.putString("courseId", courseId);
            bundle.putString("courseAuthName", json.optString("courseAuthName"));
            bundle.putInt("memberType", json.optInt("memberType", 0));
            bundle.putBoolean("needVerification", false);
            bundle.putBoolean("chooseGroup", true);
            bundle.putString("pageTitle", activity.getString(R.string.pcenter_notes_group_new_member));

            Intent intent = new Intent(activity, AddStudentActivity.class);
            intent.putExtra("args", bundle);
            startActivityForResult(intent, addMemberRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != addMemberRequestCode) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("result", resultCode == Activity.RESULT_OK ? 1 : 0);
            sendResult(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
