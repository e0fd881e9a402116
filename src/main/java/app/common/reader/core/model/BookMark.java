package app.common.reader.core.model;

/**
 * A bookmark (or the read record) of a pdz book: the page by type and number, and the day it was
 * set as yyyy-MM-dd.
 */
public class BookMark {

    public String bookId;
    public String date;
    public int pageType;
    public int pageNo;

    public int getPageType() {
        return pageType;
    }

    public int getPageNo() {
        return pageNo;
    }

    /**
     * Same book and same page; the date takes no part.
     */
    public boolean isSamePage(BookMark other) {
        return other != null && pageType == other.pageType && pageNo == other.pageNo
                && (bookId == null ? other.bookId == null : bookId.equals(other.bookId));
    }
}
