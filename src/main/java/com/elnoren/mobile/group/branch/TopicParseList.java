package com.elnoren.mobile.group.branch;

import java.util.List;

/**
 * One page of a list answer ("data"): the items, and lastPage/lastValue that ask for the next
 * page (lastPage 1 means this is the last one).
 */
public class TopicParseList<T> {

    private List<T> list;
    private int lastPage;
    private String lastValue;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public int getLastPage() {
        return lastPage;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public String getLastValue() {
        return lastValue;
    }

    public void setLastValue(String lastValue) {
        this.lastValue = lastValue;
    }
}
