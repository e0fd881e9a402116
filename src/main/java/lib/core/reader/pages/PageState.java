package lib.core.reader.pages;

/**
 * How far an epub book is paginated: the number of pages laid out so far.
 */
public class PageState {

    private int pageCount;

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}
