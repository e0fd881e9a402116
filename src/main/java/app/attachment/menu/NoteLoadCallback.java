/*
 * Two-method callback for a note load, reporting whether loading succeeded and when it is
 * finished.
 */
package app.attachment.menu;

public interface NoteLoadCallback {
    public void onResult(boolean isLoadOk);

    public void onFinish();
}
