package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatGroup;

import app.attachment.AttachmentOpener;
import com.elnoren.mobile.group.ViewAttachmentCardBase;

/**
 * Attachment view of a group chat invitation (type 23, and missions of atype 37): group name; a tap opens the group chat.
 */
public class ViewAttachmentChatGroup extends ViewAttachmentCardBase {

    public ViewAttachmentChatGroup(Context context) {
        super(context);
    }

    public ViewAttachmentChatGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindAttachment(Attachment att, boolean enableOpenBroswer) {
        if (att == null) {
            return;
        }
        AttChatGroup chatGroup = att.getAtt_chat_group();
        if (chatGroup != null) {
            showCard(null, R.drawable.icon_notice_group, chatGroup.getGroupName(), null);
        } else if (att.getAtt_mission() != null) {
            showCard(att.getAtt_mission().getAlogo(), R.drawable.icon_notice_group, att.getAtt_mission().getTitle(), null);
        } else {
            return;
        }
        bindClicks(att, enableOpenBroswer);
    }

    @Override
    public void openAttachment(Attachment attachment) {
        if (attachment.getAtt_chat_group() != null) {
            AttachmentOpener.openChatGroup(getContext(), attachment);
        } else {
            AttachmentOpener.openAttachment(getContext(), attachment);
        }
    }
}
