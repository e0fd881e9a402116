package app.mobile.main.channel;

import com.elnoren.mobile.IResourceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a resource-center list (categories, channels or apps), with the number of pages
 * and items in all.
 */
public class ChannelListResult {

    private int page;
    private int pageCount;
    private int totalCount;
    private List<IResourceInfo> resources = new ArrayList<>();

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getTotalPages() {
        return pageCount;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<IResourceInfo> getResources() {
        return resources;
    }
}
