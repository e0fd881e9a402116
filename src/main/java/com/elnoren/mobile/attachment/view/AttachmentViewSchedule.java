package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttScheduleInfo;

/**
 * Card of a schedule entry (type 45), titled with the entry.
 */
public class AttachmentViewSchedule extends AttachmentCardView {

    public AttachmentViewSchedule(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewSchedule(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewSchedule(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean bindCard(Attachment attachment) {
        AttScheduleInfo schedule = attachment.getAtt_schedule();
        if (schedule == null) {
            return false;
        }
        iconView.setImageResource(R.drawable.lib_attachment_icon_schedule);
        setTitle(schedule.title);
        setContent(getContext().getString(R.string.lib_attachment_schedule));
        return true;
    }
}
