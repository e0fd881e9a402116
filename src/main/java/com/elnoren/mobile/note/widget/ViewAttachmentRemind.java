package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttRemind;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import com.elnoren.mobile.group.ViewAttachmentCardBase;

/**
 * Attachment view of a reminder (type 27): its text and the time it happens; a tap opens the reminder.
 */
public class ViewAttachmentRemind extends ViewAttachmentCardBase {

    public ViewAttachmentRemind(Context context) {
        super(context);
    }

    public ViewAttachmentRemind(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindAttachment(Attachment att, boolean enableOpenBroswer) {
        if (att == null || att.getAtt_remind() == null) {
            return;
        }
        AttRemind remind = att.getAtt_remind();
        String time = remind.getHappenTime() > 0
                ? new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(remind.getHappenTime())) : null;
        showCard(null, R.drawable.icon_remind, remind.getRemindContent(), time);
        bindClicks(att, enableOpenBroswer);
    }
}
