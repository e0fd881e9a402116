package com.gartetor.loader;

import java.util.List;

/**
 * One page of a list answer: the items and the paging fields the server sends beside them.
 */
public class ListData<T> {

    private List<T> list;
    private int page;
    private int pageSize;
    private int pageCount;
    private int allCount;
    private long index_updateTime;
    private int index_Id;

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

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public long getIndex_updateTime() {
        return index_updateTime;
    }

    public void setIndex_updateTime(long index_updateTime) {
        this.index_updateTime = index_updateTime;
    }

    public int getIndex_Id() {
        return index_Id;
    }

    public void setIndex_Id(int index_Id) {
        this.index_Id = index_Id;
    }
}
