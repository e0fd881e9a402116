package com.elnoren.mobile.fanya;

import android.content.Context;
import android.util.AttributeSet;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttCourse;
import com.elnoren.mobile.group.ViewAttachmentCardBase;

/**
 * Attachment view of a knowledge point of a course (type 17): logo, label and content; a tap opens the course.
 */
public class ViewAttachmentCourse extends ViewAttachmentCardBase {

    public ViewAttachmentCourse(Context context) {
        super(context);
    }

    public ViewAttachmentCourse(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindAttachment(Attachment att, boolean enableOpenBroswer) {
        if (att == null || att.getAtt_course() == null) {
            return;
        }
        AttCourse course = att.getAtt_course();
        showCard(course.getKnowledgeLogo(), R.drawable.ic_course_cover, course.getKnowledgeLabel(), course.getKnowledgeContent());
        bindClicks(att, enableOpenBroswer);
    }
}
