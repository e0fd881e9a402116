/*
 * Handles the confirm button of an attachment's rename dialog.
 */
package note.editor;

import android.content.DialogInterface;

import com.elnoren.mobile.attachment.Attachment;

import app.util2.StringUtils3;

public class RenameDialogListener implements DialogInterface.OnClickListener {
    public final NoteEditorFragment fragment;
    public final String originalTitle;
    public final Attachment attachment;

    public RenameDialogListener(NoteEditorFragment fragment, String originalTitle, Attachment attachment) {
        this.fragment = fragment;
        this.originalTitle = originalTitle;
        this.attachment = attachment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String newTitle = NoteEditorFragment.getDialog(fragment).getText();
        // An unchanged title only schedules the refresh. A new title is posted as an
        // AttachmentRenameTask, which renames and then schedules the same refresh, so the rename
        // runs after this click handler has returned.
        if (StringUtils3.isEqual(newTitle, originalTitle)) {
            fragment.scheduleDelayedRefresh();
        } else {
            fragment.handler.post(new AttachmentRenameTask(this, newTitle));
        }

        // The dialog is dismissed on both paths.
        NoteEditorFragment.getDialog(fragment).dismiss();
    }
}
