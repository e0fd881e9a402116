package app.client.mobile.webapp.protocol.course;

import android.app.Activity;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.AttCourseDiscuss;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.attachment.AttachmentOpener;
import app.imaging.GsonProvider;
import app.util2.StringUtils3;
import d.g.w.filepicker.bridge.BaseProtocol;

/**
 * 打开课程讨论任务；页面内容就是讨论的信息（同 att_course_discuss）
 */
@Protocol(name = "CLIENT_OPEN_DISCUSS_TASK")
public class OpenDiscussTaskProtocol extends BaseProtocol {

    public OpenDiscussTaskProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String data) {
        if (StringUtils3.isEmpty(data)) {
            return;
        }
        try {
            AttCourseDiscuss discuss = GsonProvider.getGson().fromJson(data, AttCourseDiscuss.class);
            if (discuss == null) {
                return;
            }
            Attachment attachment = new Attachment();
            attachment.setAtt_course_discuss(discuss);
            AttachmentOpener.openCourseDiscuss(getActivity(), attachment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
