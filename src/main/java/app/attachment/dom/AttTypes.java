/*
 * Numeric atttype values that the HTML converters write into generated tags.
 */
package app.attachment.dom;

public class AttTypes {
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_ATTACHMENT = 3;
}
