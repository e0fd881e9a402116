package app.client.mobile.webapp.protocol.course;

import android.app.Activity;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.startup.api.AttachmentConverter;
import app.util2.StringUtils3;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONObject;

/**
 * 转发课程：以课程卡片（带班级邀请码）转发
 */
@Protocol(name = "FORWORD_COURSE_INFO")
public class ForwardCourseInfoProtocol extends BaseProtocol {

    public ForwardCourseInfoProtocol(Activity activity, WebClient webClient) {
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
            course.imageurl = object.optString("imageurl");
            course.teacherfactor = object.optString("teacherfactor");
            CourseQrCode qrCode = null;
            String classId = object.optString("classId");
            if (!StringUtils3.isEmpty(classId)) {
                qrCode = new CourseQrCode();
                qrCode.clazzid = classId;
                qrCode.invitecode = object.optString("invitecode");
                qrCode.cls2dbcurl = object.optString("url");
            }
            AttachmentConverter.shareCourseCard(getActivity(), course, qrCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
