package app.base.clip;

/**
 * The app's own clipboard, beside the system one: it keeps what was copied or cut with its type,
 * so a paste inside the app can rebuild attachments, html or images. Content with more than one
 * item is a batch.
 */
public class ClipboardManager2 {

    private static volatile ClipboardManager2 instance;

    private ClipboardContent clip;

    public static ClipboardManager2 getInstance() {
        if (instance == null) {
            synchronized (ClipboardManager2.class) {
                if (instance == null) {
                    instance = new ClipboardManager2();
                }
            }
        }
        return instance;
    }

    public synchronized void copy(ClipboardContent content) {
        clip = content;
    }

    /**
     * Stores content that is moved rather than copied: it can be pasted once.
     */
    public synchronized void cut(ClipboardContent content) {
        clip = content;
    }

    /**
     * Returns the clip; a cut clip is handed out once and then cleared.
     */
    public synchronized ClipboardContent getClip() {
        ClipboardContent content = clip;
        if (content != null && content.isCut()) {
            clip = null;
        }
        return content;
    }

    public synchronized boolean isBatchMode() {
        return clip != null && clip.getItemCount() > 1;
    }

    public synchronized ClipboardContent getBatchClip() {
        return isBatchMode() ? getClip() : null;
    }
}
