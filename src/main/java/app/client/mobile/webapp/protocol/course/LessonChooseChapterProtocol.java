package app.client.mobile.webapp.protocol.course;

import android.app.Activity;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.fanya.ui.CourseChapterSelectorActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.api.ApiUrls;
import app.classtask.CourseChapterHolder;
import app.course.CourseLoader;
import app.util2.StringUtils3;
import d.g.w.filepicker.bridge.BaseProtocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择课程章节，选中的章节以 selectInfo 回传页面
 */
@Protocol(name = "CLIENT_LESSON_CHOOSECHPATER")
public class LessonChooseChapterProtocol extends BaseProtocol {

    public LessonChooseChapterProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String data) {
        if (StringUtils3.isEmpty(data)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(data);
            String courseId = object.optString("courseId");
            if (StringUtils3.isEmpty(courseId)) {
                return;
            }
            Course course = new Course();
            course.id = courseId;
            course.name = object.optString("courseName");
            CourseChapterSelectorActivity.start(activity, CourseLoader.convert(course));
            CourseChapterHolder.getInstance().setCallback(new CourseChapterHolder.SelectionCallback() {
                @Override
                public void onSelected(Course course, ArrayList<Knowledge> selection) {
                    sendChapters(course, selection);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendChapters(Course course, ArrayList<Knowledge> selection) {
        try {
            JSONObject selectInfo = new JSONObject();
            selectInfo.put("id", course.id);
            selectInfo.put("imageurl", course.imageurl);
            selectInfo.put("name", course.name);
            JSONArray chapters = new JSONArray();
            if (selection != null) {
                for (Knowledge knowledge : selection) {
                    JSONObject item = new JSONObject();
                    item.put("id", knowledge.id);
                    item.put("name", knowledge.name);
                    item.put("label", knowledge.label);
                    item.put("url", ApiUrls.knowledgeCardsUrl("", course.id, knowledge.id, 0, 1, "false", ""));
                    item.put("layer", knowledge.layer);
                    chapters.put(item);
                }
            }
            selectInfo.put("chapterList", chapters);
            JSONObject result = new JSONObject();
            // Sent as a JSON string, as the editor panels send it.
            result.put("selectInfo", selectInfo.toString());
            sendResult(result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
