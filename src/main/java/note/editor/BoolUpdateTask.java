/*
 * Turns a text result into a boolean by comparing it with "true", then passes that value to
 * NoteEditorFragment.sendAttachmentsWithFlag together with the items, flag and tag of the owning
 * callback.
 */
package note.editor;

import app.util2.StringUtils3;

public class BoolUpdateTask implements Runnable {
    public final BoolResultCallback owner;
    public final String text;

    public BoolUpdateTask(BoolResultCallback owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        NoteEditorFragment fragment = owner.fragment;
        boolean success = StringUtils3.isEqual(text, "true");
        BoolResultCallback callback = owner;
        NoteEditorFragment.sendAttachmentsWithFlag(fragment, success, callback.items, callback.flag, callback.tag);
    }
}
