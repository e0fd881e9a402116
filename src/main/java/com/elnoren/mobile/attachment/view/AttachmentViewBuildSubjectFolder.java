package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttBuildSubjectFolder;

/**
 * Card of a folder made in a special's resources (type 37).
 */
public class AttachmentViewBuildSubjectFolder extends AttachmentCardView {

    public AttachmentViewBuildSubjectFolder(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewBuildSubjectFolder(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewBuildSubjectFolder(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean bindCard(Attachment attachment) {
        AttBuildSubjectFolder folder = attachment.getAtt_createSpecialResFile();
        if (folder == null) {
            return false;
        }
        iconView.setImageResource(R.drawable.lib_attachment_icon_public_folder);
        setTitle(folder.getContent());
        setContent(null);
        return true;
    }
}
