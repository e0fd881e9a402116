package app.core.util.lang;

import app.util2.StringUtils3;

/**
 * Null-safe string checks.
 */
public class StringUtil {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /**
     * True only when every value is non-empty.
     */
    public static boolean areNotEmpty(CharSequence... values) {
        if (values == null) {
            return false;
        }
        for (CharSequence value : values) {
            if (isEmpty(value)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNullOrEmpty(CharSequence str) {
        return isEmpty(str);
    }

    public static boolean isBlank(CharSequence str) {
        return StringUtils3.isBlank(str);
    }

    public static boolean isEqual(CharSequence a, CharSequence b) {
        return StringUtils3.isEqual(a, b);
    }

    public static boolean isSameText(CharSequence a, CharSequence b) {
        return isEqual(a, b);
    }
}
