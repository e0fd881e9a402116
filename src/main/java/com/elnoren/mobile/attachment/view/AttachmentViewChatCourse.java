package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttChatCourse;

/**
 * Card of a chat-course attachment (type 15, all but lives): logo, title and subtitle.
 */
public class AttachmentViewChatCourse extends AttachmentCardView {

    public AttachmentViewChatCourse(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewChatCourse(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewChatCourse(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean bindCard(Attachment attachment) {
        AttChatCourse chatCourse = attachment.getAtt_chat_course();
        if (chatCourse == null) {
            return false;
        }
        setIcon(chatCourse.getLogo(), R.drawable.lib_attachment_icon_default_image);
        setTitle(chatCourse.getTitle());
        setContent(chatCourse.getSubTitle());
        setTagText(chatCourse.getTypeTitle());
        return true;
    }
}
