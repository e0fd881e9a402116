/*
 * Handler task that reduces the text result to whether it is non-empty, then passes that flag with
 * the callback's index to NoteEditorFragment.applyRichTextActionFor.
 */
package note.editor;

import app.util2.StringUtils3;

public class TextUpdateTask implements Runnable {
    public final TextResultCallback owner;
    public final String text;

    public TextUpdateTask(TextResultCallback owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        TextResultCallback callback = owner;
        boolean hasText = !StringUtils3.isEmpty(text);
        NoteEditorFragment.applyRichTextActionFor(callback.fragment, callback.index, hasText);
    }
}
