package app.mobile.video.model;

/**
 * Paging info of one loaded page ("msg" of the list answers): total count, page number, page
 * size and page count.
 */
public class PageResult {

    private int allCount;
    private int page;
    private int pageSize;
    private int pageCount;

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}
