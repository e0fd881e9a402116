/*
 * Integer codes naming cloud, note, live and video attachment request types.
 */
package attachment.constants;

public class AttachmentRequestCodes {

    public static final int TYPE_CLOUD = 17;

    public static final int TYPE_NOTE = 2;

    public static final int TYPE_LIVE = 34;


    public static final int TYPE_VIDEO = 37;
}
