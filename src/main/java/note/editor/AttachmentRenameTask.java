/*
 * Runnable posted by RenameDialogListener when a different title was entered. It renames the voice
 * attachment, keyed by its cid, through the editor presenter and then schedules the fragment's
 * delayed refresh.
 */
package note.editor;

public class AttachmentRenameTask implements Runnable {
    public final RenameDialogListener owner;
    public final String title;

    public AttachmentRenameTask(RenameDialogListener owner, String title) {
        this.owner = owner;
        this.title = title;
    }

    @Override
    public void run() {
        RenameDialogListener listener = owner;
        listener.fragment.editorPresenter.changeVoiceTitle(listener.attachment.getCid(), title);
        owner.fragment.scheduleDelayedRefresh();
    }
}
