package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttRemind;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Card of a reminder (type 27): its text and when it falls due.
 */
public class AttachmentViewRemind extends AttachmentCardView {

    public AttachmentViewRemind(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewRemind(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewRemind(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean bindCard(Attachment attachment) {
        AttRemind remind = attachment.getAtt_remind();
        if (remind == null) {
            return false;
        }
        iconView.setImageResource(R.drawable.lib_attachment_icon_remind);
        setTitle(remind.getRemindContent());
        setContent(remind.getHappenTime() > 0 ? new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(remind.getHappenTime())) : null);
        return true;
    }
}
