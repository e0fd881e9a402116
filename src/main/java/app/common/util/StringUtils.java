package app.common.util;

import app.util2.StringUtils3;

import java.util.Collection;

/**
 * 字符串工具类: the text checks (empty, blank, equal) and clipboard copy of {@link StringUtils3},
 * under the name most of the app imports.
 */
public class StringUtils extends StringUtils3 {

    /**
     * True when the list is null or holds nothing.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
