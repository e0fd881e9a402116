package app.base.clip;

/**
 * A clipboard item holding rich text as html.
 */
public class ClipHtmlItem extends ClipboardContent.ClipItem {

    public ClipHtmlItem(String content) {
        super(content);
    }
}
