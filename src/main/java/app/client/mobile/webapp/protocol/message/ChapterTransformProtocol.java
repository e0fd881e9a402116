package app.client.mobile.webapp.protocol.message;

import android.app.Activity;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.CourseList;
import com.elnoren.mobile.attachment.bean.ForwardCourse;
import com.elnoren.mobile.attachment.bean.ForwardSetting;
import com.elnoren.mobile.attachment.model.AttCourse;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.config.ApiHosts;
import app.startup.api.AttachmentConverter;
import app.util2.StringUtils3;
import d.g.w.filepicker.bridge.BaseProtocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 转发课程章节：以章节卡片（附件类型 17）转发
 */
@Protocol(name = "CLIENT_CHAPTER_TRANSFOR")
public class ChapterTransformProtocol extends BaseProtocol {

    public ChapterTransformProtocol(Activity activity, WebClient webClient) {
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
            String chapterId = object.optString("chapterId");
            if (StringUtils3.isEmpty(courseId) || StringUtils3.isEmpty(chapterId)) {
                return;
            }
            String courseName = object.optString("courseName");
            String imageUrl = object.optString("imageurl");

            ForwardCourse forwardCourse = new ForwardCourse();
            forwardCourse.setId(courseId);
            forwardCourse.setName(courseName);
            forwardCourse.setImageurl(imageUrl);
            forwardCourse.setTeacherfactor(object.optString("teacherfactor"));
            List<ForwardCourse> courses = new ArrayList<>();
            courses.add(forwardCourse);
            CourseList courseList = new CourseList();
            courseList.setData(courses);
            ForwardSetting setting = new ForwardSetting();
            setting.setCourse(courseList);
            setting.setChapterid(chapterId);

            AttCourse attCourse = new AttCourse();
            attCourse.setforwardCourse(setting);
            attCourse.setKnowledgeId(chapterId);
            attCourse.setKnowledgeLogo(imageUrl);
            attCourse.setKnowledgeLabel(object.optString("label") + object.optString("chapterName"));
            attCourse.setKnowledgeUrl(String.format(ApiHosts.baseUrl + "phone/nodedetailcontroller/visitnodedetail" +
                    "?courseId=%s&knowledgeId=%s", courseId, chapterId));
            attCourse.setCourseName(courseName);

            Attachment attachment = new Attachment();
            attachment.setAttachmentType(17);
            attachment.setAtt_course(attCourse);
            SourceData sourceData = new SourceData();
            sourceData.setSourceType(9);
            sourceData.setChatAttachment(attachment);
            AttachmentConverter.forward(getActivity(), sourceData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
