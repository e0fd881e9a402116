package com.elnoren.mobile.note;

import java.util.List;

/**
 * DRAFT
 */
public class TListData<T> {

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
