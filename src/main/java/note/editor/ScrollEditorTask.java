/*
 * Delayed step posted 200 ms after the list is processed, after RefreshEditorTask's 100 ms insert;
 * it scrolls the editor to its cursor position.
 */
package note.editor;

public class ScrollEditorTask implements Runnable {
    public final ImageUploadCallback owner;

    public ScrollEditorTask(ImageUploadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.fragment.editorPresenter.scrollToCursorPos2();
    }
}
