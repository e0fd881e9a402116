/*
 * Holds four public float size bounds that ImageSticker.scale reads.
 */
package app.imageedit.sticker.text;

public class ScaleLimits {
    public float minWidth;
    public float minHeight;

    public float maxWidth;
    public float maxHeight;
}
