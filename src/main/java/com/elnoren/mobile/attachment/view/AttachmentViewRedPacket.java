package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttRedPacket;

/**
 * Card of a red packet (type 19), shown only in debug mode.
 */
public class AttachmentViewRedPacket extends AttachmentCardView {

    public AttachmentViewRedPacket(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewRedPacket(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewRedPacket(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean bindCard(Attachment attachment) {
        AttRedPacket redPacket = attachment.getAtt_red_packet();
        if (redPacket == null) {
            return false;
        }
        iconView.setImageResource(R.drawable.lib_attachment_icon_red_packet);
        setTitle(redPacket.getTitle());
        setContent(getContext().getString(R.string.lib_attachment_red_packet));
        return true;
    }
}
