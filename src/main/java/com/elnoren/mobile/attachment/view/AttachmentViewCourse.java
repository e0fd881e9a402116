package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttCourse;

/**
 * Card of a course knowledge point (type 17): logo, label and content.
 */
public class AttachmentViewCourse extends AttachmentCardView {

    public AttachmentViewCourse(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewCourse(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewCourse(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean bindCard(Attachment attachment) {
        AttCourse course = attachment.getAtt_course();
        if (course == null) {
            return false;
        }
        setIcon(course.getKnowledgeLogo(), R.drawable.lib_attachment_icon_default_image);
        setTitle(course.getKnowledgeLabel());
        setContent(course.getKnowledgeContent());
        return true;
    }
}
