package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttChatMessage;

/**
 * Card of forwarded chat records (type 42), titled with the conversation's name.
 */
public class AttachmentViewChatMessage extends AttachmentCardView {

    public AttachmentViewChatMessage(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewChatMessage(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewChatMessage(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean bindCard(Attachment attachment) {
        AttChatMessage chatMessage = attachment.getAtt_chat_message();
        if (chatMessage == null) {
            return false;
        }
        iconView.setImageResource(R.drawable.lib_attachment_icon_chat_message);
        setTitle(chatMessage.getConversationName());
        setContent(getContext().getString(R.string.lib_attachment_chat_records));
        return true;
    }
}
