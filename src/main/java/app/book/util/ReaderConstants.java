package app.book.util;

import app.util2.HttpUtils2;

/**
 * Values the reader's http layer shares: the user agent, the basic-auth account of an OPDS
 * library and the login kept for the current library site.
 */
public class ReaderConstants {
    public static String userAgent = HttpUtils2.userAgent;
    /**
     * Basic-auth account sent with OPDS requests; null sends none.
     */
    public static String authUsername;
    public static String authPassword;
    public static String LOGIN_USERNAME;
    public static String LOGIN_PASSWORD;
    /**
     * The kind, type and source headers of a book downloaded straight from its address, not
     * through the path server.
     */
    public static final String DIRECT_DOWNLOAD_SOURCE = "opds";
    public static final String DIRECT_DOWNLOAD_TYPE = "book";
    public static final String DIRECT_DOWNLOAD_MODE = "direct";
}
