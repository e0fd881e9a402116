package com.elnoren.mobile.notify.bean;

import java.util.List;

/**
 * One page of a list in a {@link TListNewData} answer: the items and the total count.
 */
public class DataInfo<T> {

    private List<T> list;
    private int allCount;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }
}
