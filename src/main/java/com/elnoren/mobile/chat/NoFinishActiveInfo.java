package com.elnoren.mobile.chat;

import com.elnoren.mobile.live.LiveParams;

/**
 * Activities of a class chat that the user has not looked at yet: how many, and for a single one
 * its live stream (description) or its page (href).
 */
public class NoFinishActiveInfo {
    public int count;
    public LiveParams description;
    public String href;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public LiveParams getDescription() {
        return description;
    }

    public void setDescription(LiveParams description) {
        this.description = description;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }
}
