package app.base.clip;

/**
 * A clipboard item holding an image URL or path.
 */
public class ClipImageItem extends ClipboardContent.ClipItem {

    public ClipImageItem(String content) {
        super(content);
    }
}
