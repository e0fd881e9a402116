package app.main.core.rss;

import com.elnoren.mobile.rss.RssChannelInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a category's channels, with the number of pages and channels in all.
 */
public class ChannelPageResult {

    private int pageCount;
    private int totalCount;
    private List<RssChannelInfo> channels = new ArrayList<>();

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

    public List<RssChannelInfo> getChannels() {
        return channels;
    }

    public void setChannels(List<RssChannelInfo> channels) {
        this.channels = channels;
    }
}
