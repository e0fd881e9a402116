package app.base.clip;

/**
 * A clipboard item holding plain text.
 */
public class ClipTextItem extends ClipboardContent.ClipItem {

    public ClipTextItem(String content) {
        super(content);
    }
}
