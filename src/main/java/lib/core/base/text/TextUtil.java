package lib.core.base.text;

/**
 * Checks on texts.
 */
public class TextUtil {

    /**
     * True when the text holds something other than whitespace.
     */
    public static boolean isNotBlank(CharSequence text) {
        return text != null && text.toString().trim().length() > 0;
    }
}
