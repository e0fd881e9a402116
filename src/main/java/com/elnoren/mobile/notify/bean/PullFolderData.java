package com.elnoren.mobile.notify.bean;

import java.util.List;

/**
 * One page of folders pulled from the server by the notice sync.
 */
public class PullFolderData {
    public List<Folders> list;
    public long lastValue;            //下一页起点
    public int lastPage;            //是否最后一页
    public long offsetValue;
    public int pageSize;
    public long sTagTime;            //服务器时间
    public int mySendNoticeCount;            //我发的通知数

    public List<Folders> getList() {
        return list;
    }

    public void setList(List<Folders> list) {
        this.list = list;
    }

    public long getLastValue() {
        return lastValue;
    }

    public void setLastValue(long lastValue) {
        this.lastValue = lastValue;
    }

    public int getLastPage() {
        return lastPage;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public long getOffsetValue() {
        return offsetValue;
    }

    public void setOffsetValue(long offsetValue) {
        this.offsetValue = offsetValue;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public long getsTagTime() {
        return sTagTime;
    }

    public void setsTagTime(long sTagTime) {
        this.sTagTime = sTagTime;
    }

    public int getMySendNoticeCount() {
        return mySendNoticeCount;
    }

    public void setMySendNoticeCount(int mySendNoticeCount) {
        this.mySendNoticeCount = mySendNoticeCount;
    }
}
