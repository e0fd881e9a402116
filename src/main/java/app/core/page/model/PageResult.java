package app.core.page.model;

/**
 * Paging state of one loaded page: its number and the total count of records on the server.
 */
public class PageResult {

    public int page;
    public int totalCount;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
