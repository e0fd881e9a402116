/*
 * Wraps a channel list by reference so it can be passed around as one object.
 */
package app.mainpage.tabs.model;

import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;

import java.util.List;

public class ChannelListHolder {

    public List<ChannelItem> channels;

    public ChannelListHolder(List<ChannelItem> channels) {
        this.channels = channels;
    }
}
