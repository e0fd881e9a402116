/*
 * Delayed step posted 100 ms after ImageUploadCallback finishes its list: it inserts the
 * callback's source HTML into the editor, and does nothing when source is empty.
 */
package note.editor;

import app.util2.StringUtils3;

public class RefreshEditorTask implements Runnable {
    public final ImageUploadCallback owner;

    public RefreshEditorTask(ImageUploadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!StringUtils3.isEmpty(owner.source)) {
            ImageUploadCallback callback = owner;
            callback.fragment.editorPresenter.insertHtml(callback.source);
        }
    }
}
