package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttDalneTiaFolder;

/**
 * Card of a cloud-disk folder (type 38).
 */
public class AttachmentViewCloudFolder extends AttachmentCardView {

    public AttachmentViewCloudFolder(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewCloudFolder(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewCloudFolder(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean bindCard(Attachment attachment) {
        AttDalneTiaFolder folder = attachment.getAtt_cloudFolder();
        if (folder == null) {
            return false;
        }
        iconView.setImageResource(R.drawable.lib_attachment_icon_cloud_folder);
        setTitle(folder.getName());
        setContent(null);
        return true;
    }
}
