package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.attachment.model.AttMission;

import java.util.List;

/**
 * Card of a chat group (type 23, or a mission of type 37): the group's first picture and its name.
 */
public class AttachmentViewChatGroup extends AttachmentCardView {

    public AttachmentViewChatGroup(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewChatGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewChatGroup(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean bindCard(Attachment attachment) {
        AttChatGroup chatGroup = attachment.getAtt_chat_group();
        if (chatGroup != null) {
            List<String> pictures = chatGroup.getListPic();
            setIcon(pictures == null || pictures.isEmpty() ? null : pictures.get(0), R.drawable.lib_attachment_icon_group_head_item);
            setTitle(chatGroup.getGroupName());
            setContent(getContext().getString(R.string.lib_attachment_chat_group));
            return true;
        }
        // A mission that shares a chat group carries only its title and logo.
        AttMission mission = attachment.getAtt_mission();
        if (mission == null) {
            return false;
        }
        setIcon(mission.getAlogo(), R.drawable.lib_attachment_icon_group_head_item);
        setTitle(mission.getTitle());
        setContent(mission.getContent());
        return true;
    }
}
