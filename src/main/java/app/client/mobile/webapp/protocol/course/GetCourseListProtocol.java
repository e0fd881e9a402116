package app.client.mobile.webapp.protocol.course;

import android.app.Activity;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.launch.MyCourseManager;
import d.g.w.filepicker.bridge.BaseProtocol;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 取我的课程列表（本地已加载的课程），以 courseList 回传页面
 */
@Protocol(name = "CLIENT_GET_COURSE_LIST")
public class GetCourseListProtocol extends BaseProtocol {

    /**
     * The catalogue id of a course among the user's resources.
     */
    public static final String CATA_ID_COURSE = "100000002";

    public GetCourseListProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String data) {
        try {
            JSONArray courses = new JSONArray();
            List<Resource> resources = MyCourseManager.getInstance().getResources();
            if (resources != null) {
                for (Resource resource : resources) {
                    if (CATA_ID_COURSE.equals(resource.getCataid()) && resource.getContent() != null) {
                        courses.put(new JSONObject(resource.getContent()));
                    }
                }
            }
            JSONObject result = new JSONObject();
            result.put("courseList", courses);
            sendResult(result.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
