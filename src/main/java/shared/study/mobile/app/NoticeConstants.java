package shared.study.mobile.app;

/**
 * Keys and codes with which the notice editor is opened.
 */
public class NoticeConstants {

    /**
     * Intent extra: where the editor was opened from, one of the OPEN_FROM_ codes.
     */
    public static final String KEY_OPEN_FROM = "openFrom";

    /**
     * Opened from the draft box, with the draft as the notice to edit.
     */
    public static final int OPEN_FROM_DRAFT = 1;

    /**
     * Notice type of a simple note: any title, content or image enables sending, no receiver is
     * needed.
     */
    public static final int TYPE_SIMPLE = 299;
}
