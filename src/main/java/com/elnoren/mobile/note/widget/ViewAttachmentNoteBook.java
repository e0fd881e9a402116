package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttNoteBook;
import com.elnoren.mobile.group.ViewAttachmentCardBase;

/**
 * Attachment view of a note book (types 10 and 11): name and introduction; a tap opens its note list.
 */
public class ViewAttachmentNoteBook extends ViewAttachmentCardBase {

    public ViewAttachmentNoteBook(Context context) {
        super(context);
    }

    public ViewAttachmentNoteBook(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindAttachment(Attachment att, boolean enableOpenBroswer) {
        if (att == null || att.getAtt_notebook() == null) {
            return;
        }
        AttNoteBook noteBook = att.getAtt_notebook();
        showCard(null, R.drawable.ic_note_book_folder, noteBook.getName(), noteBook.getIntroduce());
        bindClicks(att, enableOpenBroswer);
    }
}
