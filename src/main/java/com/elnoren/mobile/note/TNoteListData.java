package com.elnoren.mobile.note;

import java.util.List;

/**
 * 笔记同步接口data中的一页:列表、总页数、服务器上的真实数量,以及末页给出的下次同步时间
 */
public class TNoteListData<T> {

    private List<T> list;
    private int page;
    private int pageCount;
    private int realCount;
    private long lastUpdateTime;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getRealCount() {
        return realCount;
    }

    public void setRealCount(int realCount) {
        this.realCount = realCount;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
