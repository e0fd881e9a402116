package app.book.data;

import android.net.Uri;

/**
 * Content URIs of the bookshelf, answered by ShelfProvider.
 */
public class ShelfUris {

    public static final String AUTHORITY = "com.elnoren.mobile.bookshelf";

    /**
     * The books on the shelf, one row per book with the t_shelf columns.
     */
    public static Uri getShelfUri() {
        return Uri.parse("content://" + AUTHORITY + "/shelf");
    }

    /**
     * Same rows as getShelfUri.
     */
    public static Uri getUri() {
        return getShelfUri();
    }
}
