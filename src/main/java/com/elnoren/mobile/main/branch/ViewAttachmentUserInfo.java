package com.elnoren.mobile.main.branch;

import android.content.Context;
import android.util.AttributeSet;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.UserForwordInfo;
import com.elnoren.mobile.group.ViewAttachmentCardBase;

/**
 * Attachment view of a shared user card (type 20): avatar and name; a tap opens the user.
 */
public class ViewAttachmentUserInfo extends ViewAttachmentCardBase {

    public ViewAttachmentUserInfo(Context context) {
        super(context);
    }

    public ViewAttachmentUserInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindAttachment(Attachment att, boolean enableOpenBroswer) {
        if (att == null || att.getAtt_user() == null) {
            return;
        }
        UserForwordInfo user = att.getAtt_user();
        showCard(user.getPic(), R.drawable.default_avatar, user.getName(), null);
        bindClicks(att, enableOpenBroswer);
    }
}
