package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttNotice;

/**
 * Card of a notice (type 8): logo, title and text.
 */
public class AttachmentViewNotice extends AttachmentCardView {

    public AttachmentViewNotice(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewNotice(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewNotice(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean bindCard(Attachment attachment) {
        AttNotice notice = attachment.getAtt_notice();
        if (notice == null) {
            return false;
        }
        setIcon(notice.getLogo(), R.drawable.lib_attachment_icon_notice);
        setTitle(notice.getTitle());
        setContent(notice.getContent());
        return true;
    }
}
