package app.library.api;

/**
 * Addresses of the library's book services.
 */
public class ApiUrls {

    /**
     * The book detail service; the query (dxNumber=...&d=...) is appended to it.
     */
    public static final String BOOK_DETAIL_URL = app.api.ApiUrls.url("book-detail", null) + "?";

    /**
     * The book detail service with its book number and check code to fill in, in that order.
     */
    public static final String BOOK_DETAIL_URL_FORMAT = BOOK_DETAIL_URL + "dxNumber=%s&d=%s";
}
