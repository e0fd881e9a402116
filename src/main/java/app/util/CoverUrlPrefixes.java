package app.util;

/**
 * Prefixes the book detail service puts before a reader link in its "epuburl" and "downurl"
 * fields; the rest of the link is the book's protocol.
 */
public class CoverUrlPrefixes {

    /** Before an e-book link in "epuburl". */
    public static final String EPUB_PREFIX = "epub:";

    /** Before a download link in "downurl". */
    public static final String DOWNLOAD_PREFIX = "download:";
}
