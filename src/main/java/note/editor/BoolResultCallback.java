/*
 * String callback that moves a result onto the fragment's handler: onResult posts a BoolUpdateTask
 * with the raw text, and that task reads the items, flag and tag stored here.
 */
package note.editor;

import app.editor.StringCallback;

import java.util.List;

public class BoolResultCallback extends StringCallback {
    public final NoteEditorFragment fragment;
    public final List items;
    public final boolean flag;
    public final String tag;

    public BoolResultCallback(NoteEditorFragment fragment, List items, boolean flag, String tag) {
        this.fragment = fragment;
        this.items = items;
        this.flag = flag;
        this.tag = tag;
    }

    @Override
    public void onResult(String text) {
        // Posting runs the work on the handler's thread rather than on the thread that delivered
        // the result.
        fragment.handler.post(new BoolUpdateTask(this, text));
    }
}
