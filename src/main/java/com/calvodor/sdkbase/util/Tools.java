package com.calvodor.sdkbase.util;

/**
 * Small helpers of the SDK.
 */
public class Tools {

    /**
     * Joins the items' text with the separator, e.g. [0, 1, 2] and "," give "0,1,2".
     */
    public static String join(Object[] items, String separator) {
        StringBuilder builder = new StringBuilder();
        if (items == null) {
            return builder.toString();
        }
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(items[i]);
        }
        return builder.toString();
    }
}
