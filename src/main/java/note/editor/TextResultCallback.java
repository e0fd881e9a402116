/*
 * String callback that posts the received text to the fragment's handler as a TextUpdateTask,
 * together with the index given at construction.
 */
package note.editor;

import app.editor.StringCallback;

public class TextResultCallback extends StringCallback {
    public final NoteEditorFragment fragment;
    public final int index;

    public TextResultCallback(NoteEditorFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void onResult(String text) {
        fragment.handler.post(new TextUpdateTask(this, text));
    }
}
