package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.group.ViewAttachmentCardBase;

/**
 * Attachment view of a voice message (type 26): title and length; a tap plays it.
 */
public class ViewAttachmentVoice extends ViewAttachmentCardBase {

    public ViewAttachmentVoice(Context context) {
        super(context);
    }

    public ViewAttachmentVoice(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindAttachment(Attachment att, boolean enableOpenBroswer) {
        if (att == null || att.getAtt_voice() == null) {
            return;
        }
        AttVoice voice = att.getAtt_voice();
        long seconds = voice.getVoiceLength();
        String length = seconds > 0 ? String.format(java.util.Locale.getDefault(), "%d:%02d", seconds / 60, seconds % 60) : null;
        showCard(null, R.drawable.item_voice, voice.getFileTitle(), length);
        bindClicks(att, enableOpenBroswer);
    }
}
