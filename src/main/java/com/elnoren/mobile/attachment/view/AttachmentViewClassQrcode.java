package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttClassQRCodeInfo;

/**
 * Card of a class QR code (type 44): course logo, name and description.
 */
public class AttachmentViewClassQrcode extends AttachmentCardView {

    public AttachmentViewClassQrcode(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewClassQrcode(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewClassQrcode(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean bindCard(Attachment attachment) {
        AttClassQRCodeInfo info = attachment.getAtt_class_qrcode_info();
        if (info == null) {
            return false;
        }
        setIcon(info.getCourseLogo(), R.drawable.lib_attachment_icon_default_image);
        setTitle(info.getCourseName());
        setContent(info.getCourseDescription());
        return true;
    }
}
