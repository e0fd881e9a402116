package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttNotice;
import com.elnoren.mobile.group.ViewAttachmentCardBase;

/**
 * Attachment view of a notice (type 8): logo, title and sender; a tap opens the notice.
 */
public class ViewAttachmentNotice extends ViewAttachmentCardBase {

    public ViewAttachmentNotice(Context context) {
        super(context);
    }

    public ViewAttachmentNotice(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindAttachment(Attachment att, boolean enableOpenBroswer) {
        if (att == null || att.getAtt_notice() == null) {
            return;
        }
        AttNotice notice = att.getAtt_notice();
        showCard(notice.getLogo(), R.drawable.icon_att_notice, notice.getTitle(), notice.getCreaterName());
        bindClicks(att, enableOpenBroswer);
    }
}
