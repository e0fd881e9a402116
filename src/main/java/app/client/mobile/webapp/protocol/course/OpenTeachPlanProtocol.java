package app.client.mobile.webapp.protocol.course;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.study.mobile.constant.Constants;
import app.util2.StringUtils3;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONObject;

/**
 * 打开课程教案
 */
@Protocol(name = "CLIENT_OPEN_TEACH_PLAN")
public class OpenTeachPlanProtocol extends BaseProtocol {

    public OpenTeachPlanProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String data) {
        if (StringUtils3.isEmpty(data)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(data);
            Intent intent = new Intent(getActivity(), ShowNoteActivity.class);
            intent.putExtra("courseId", object.optString("courseId"));
            intent.putExtra("classId", object.optString("classId"));
            intent.putExtra("editorName", object.optString("courseName"));
            intent.putExtra("teachPlanId", object.optString("teachPlanId"));
            intent.putExtra("role", object.optInt("role"));
            intent.putExtra(Constants.EXTRA_FROM, Constants.FROM_TEACH_PLAN);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
