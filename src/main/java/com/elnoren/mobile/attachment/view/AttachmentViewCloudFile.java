package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;

import app.attachment.AttachmentManagerHolder;

/**
 * Card of a cloud-disk file (type 18 when not audio): type icon, name and size.
 */
public class AttachmentViewCloudFile extends AttachmentCardView {

    public AttachmentViewCloudFile(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewCloudFile(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewCloudFile(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean bindCard(Attachment attachment) {
        AttDalneTiaFile file = attachment.getAtt_dalnetia();
        if (file == null) {
            return false;
        }
        // The host gives the icon of the file's type; 0 when it knows none.
        int icon = AttachmentManagerHolder.getManager().getDalneTiaFileType(getContext(), file);
        iconView.setImageResource(icon != 0 ? icon : R.drawable.lib_attachment_icon_cloud_file);
        setTitle(file.getName());
        setContent(TextUtils.isEmpty(file.getFileSize()) ? file.getSize() : file.getFileSize());
        return true;
    }
}
