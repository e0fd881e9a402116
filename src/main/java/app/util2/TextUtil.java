package app.util2;

import java.util.Collection;

/**
 * Null-safe text helpers.
 */
public class TextUtil {

    /**
     * The value's text, or "" for null.
     */
    public static String toText(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * True for null, an empty CharSequence and an empty Collection.
     */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection) value).isEmpty();
        }
        return false;
    }

    /**
     * True when both are null or have the same text.
     */
    public static boolean equals(CharSequence a, CharSequence b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.toString().equals(b.toString());
    }
}
