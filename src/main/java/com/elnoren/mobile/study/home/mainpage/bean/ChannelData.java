package com.elnoren.mobile.study.home.mainpage.bean;

import java.util.List;

/**
 * The channels the user subscribed to, as the server and the local cache keep them.
 */
public class ChannelData {

    private List<ChannelItem> subscribed;

    public List<ChannelItem> getSubscribed() {
        return subscribed;
    }

    public void setSubscribed(List<ChannelItem> subscribed) {
        this.subscribed = subscribed;
    }
}
