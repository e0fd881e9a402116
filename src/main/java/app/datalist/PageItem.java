/*
 * Holds a page number and title in public fields with getters and setters; the empty constructor
 * leaves page at 0 and title null.
 */
package app.datalist;

public class PageItem {
    public int getPage() {
        return page;
    }

    public String getTitle() {
        return title;
    }

    public int page;
    public String title;

    public PageItem() {

    }


    public PageItem(int page, String title) {
        this.page = page;
        this.title = title;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
