package com.elnoren.mobile.notify.bean;

import java.util.List;

/**
 * One page of the filters of a notice folder: the filters and the paging cursor
 * ("lastValue"; "lastPage" is 1 on the last page).
 */
public class PullFilter {

    private List<NoticeFilter> list;
    private String lastValue;
    private int lastPage;

    public List<NoticeFilter> getList() {
        return list;
    }

    public void setList(List<NoticeFilter> list) {
        this.list = list;
    }

    public String getLastValue() {
        return lastValue;
    }

    public void setLastValue(String lastValue) {
        this.lastValue = lastValue;
    }

    public int getLastPage() {
        return lastPage;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }
}
