package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttCourseCloneInfo;

/**
 * Card of a course shared for cloning (type 40): logo, name and teacher.
 */
public class AttachmentViewCourseClone extends AttachmentCardView {

    public AttachmentViewCourseClone(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewCourseClone(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewCourseClone(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean bindCard(Attachment attachment) {
        AttCourseCloneInfo info = attachment.getAttCourseCloneInfo();
        if (info == null) {
            return false;
        }
        setIcon(info.getCourseLogo(), R.drawable.lib_attachment_icon_default_image);
        setTitle(info.getCourseName());
        setContent(info.getCourseTeacher());
        return true;
    }
}
