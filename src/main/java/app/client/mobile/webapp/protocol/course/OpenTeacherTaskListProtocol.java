package app.client.mobile.webapp.protocol.course;

import android.app.Activity;

import com.elnoren.mobile.fanya.ui.ClassTaskActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.util2.StringUtils3;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONObject;

/**
 * 打开班级的任务列表（教师）
 */
@Protocol(name = "CLIENT_OPEN_TEACHER_TASK_LIST")
public class OpenTeacherTaskListProtocol extends BaseProtocol {

    public OpenTeacherTaskListProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String data) {
        if (StringUtils3.isEmpty(data)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(data);
            String classId = object.optString("classId");
            String courseId = object.optString("courseId");
            if (StringUtils3.isEmpty(classId) || StringUtils3.isEmpty(courseId)) {
                return;
            }
            ClassTaskActivity.launchWithName(getActivity(), classId, courseId,
                    object.optString("courseName"), object.optInt("from"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
