package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttNoticeFolder;

/**
 * Card of a notice folder (type 52).
 */
public class AttachmentViewNoticeFolder extends AttachmentCardView {

    public AttachmentViewNoticeFolder(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewNoticeFolder(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewNoticeFolder(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean bindCard(Attachment attachment) {
        AttNoticeFolder folder = attachment.getAtt_noticefile();
        if (folder == null) {
            return false;
        }
        iconView.setImageResource(R.drawable.lib_attachment_icon_public_folder);
        setTitle(folder.getName());
        setContent(null);
        return true;
    }
}
