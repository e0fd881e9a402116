package app.main.mobile.common;

/**
 * Intent extra keys and the values that tell a screen where it was opened from.
 */
public class IntentConstants {
    /** Extra key: where the screen was opened from. */
    public static final String FROM = "from";
    /** Extra key: the request that opened the screen. */
    public static final String FROM2 = "from2";

    /** Opened to send content into a chat. */
    public static final int REQUEST_CHAT = 7;
    /** Opened from a club (summary sending). */
    public static final int REQUEST_ClUB = 8;
}
