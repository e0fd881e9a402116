package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttNote;
import com.elnoren.mobile.group.ViewAttachmentCardBase;

/**
 * Attachment view of a note (type 2): title, first text and author; a tap opens the note.
 */
public class ViewAttachmentNote extends ViewAttachmentCardBase {

    public ViewAttachmentNote(Context context) {
        super(context);
    }

    public ViewAttachmentNote(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindAttachment(Attachment att, boolean enableOpenBroswer) {
        if (att == null || att.getAtt_note() == null) {
            return;
        }
        AttNote note = att.getAtt_note();
        String content = android.text.TextUtils.isEmpty(note.getContentTxt()) ? note.getCreatorName() : note.getContentTxt();
        showCard(note.getCreatorAvatar(), R.drawable.ic_resource_note, note.getTitle(), content);
        bindClicks(att, enableOpenBroswer);
    }
}
