package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.group.ViewAttachmentCardBase;

/**
 * Attachment view of a red packet (type 19) outside chats: title; a tap opens the red packet. shareline, when above 0, limits the title to that many lines.
 */
public class ViewAttachmentRedPacket extends ViewAttachmentCardBase {

    public int shareline;

    public ViewAttachmentRedPacket(Context context, int shareline) {
        super(context);
        this.shareline = shareline;
        initRedPacket();
    }

    public ViewAttachmentRedPacket(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRedPacket();
    }

    private void initRedPacket() {
        if (shareline > 0) {
            titleView.setMaxLines(shareline);
        }
    }

    @Override
    public void bindAttachment(Attachment att, boolean enableOpenBroswer) {
        if (att == null || att.getAtt_red_packet() == null) {
            return;
        }
        AttRedPacket redPacket = att.getAtt_red_packet();
        showCard(null, R.drawable.lib_attachment_icon_red_packet, redPacket.getTitle(), null);
        bindClicks(att, enableOpenBroswer);
    }
}
