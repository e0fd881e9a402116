package com.elnoren.mobile.study.home.mainpage.bean;

/**
 * A sort order of a channel's list: the value sent as sort and its name.
 */
public class ChannelSortType {

    private String sort;
    private String name;

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
