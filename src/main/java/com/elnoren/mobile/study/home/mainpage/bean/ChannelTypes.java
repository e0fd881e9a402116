package com.elnoren.mobile.study.home.mainpage.bean;

import java.util.List;

/**
 * The channel tree of the recommend service with the sort orders it offers.
 */
public class ChannelTypes {

    private List<ChannelItem> channels;
    private List<ChannelSortType> sorts;

    public List<ChannelItem> getChannels() {
        return channels;
    }

    public void setChannels(List<ChannelItem> channels) {
        this.channels = channels;
    }

    public List<ChannelSortType> getSorts() {
        return sorts;
    }

    public void setSorts(List<ChannelSortType> sorts) {
        this.sorts = sorts;
    }
}
