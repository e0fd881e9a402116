package app.common.reader.core.model;

/**
 * One entry of a pdz book's catalog: its title, depth and the page it starts on.
 */
public class CatalogItem {

    private String title;
    private int level;
    private int pageType;
    private int pageNo;

    public CatalogItem(String title, int level, int pageType, int pageNo) {
        this.title = title;
        this.level = level;
        this.pageType = pageType;
        this.pageNo = pageNo;
    }

    public String getTitle() {
        return title;
    }

    public int getLevel() {
        return level;
    }

    public int getPageType() {
        return pageType;
    }

    public int getPageNo() {
        return pageNo;
    }
}
