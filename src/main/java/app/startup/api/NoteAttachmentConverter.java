package app.startup.api;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.Note;
import com.elnoren.study.account.model.Account;

/**
 * Turns a note into the note attachment that is sent with a notice.
 */
public class NoteAttachmentConverter {

    /**
     * A NoteInfo is used as it is; a plain Note gets the current account as creator.
     */
    public static Attachment toAttachment(Context context, Note note, Account account) {
        return AttachmentConverter.toNoteAttachment(context, note, account);
    }
}
