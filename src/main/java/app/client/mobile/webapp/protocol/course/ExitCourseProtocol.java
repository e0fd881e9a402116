package app.client.mobile.webapp.protocol.course;

import android.app.Activity;

import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.chat.model.ExitCourseChatEvent;
import app.util2.StringUtils3;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 页面上已退出课程：通知打开着的该课程班级页面关闭
 */
@Protocol(name = "CLIENT_EXIT_COURSE")
public class ExitCourseProtocol extends BaseProtocol {

    public ExitCourseProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String data) {
        if (StringUtils3.isEmpty(data)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(data);
            ChatCourseInfo info = new ChatCourseInfo();
            info.courseid = object.optString("courseId");
            info.classid = object.optString("classId");
            if (StringUtils3.isEmpty(info.courseid)) {
                return;
            }
            EventBus.getDefault().post(new ExitCourseChatEvent(info));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
