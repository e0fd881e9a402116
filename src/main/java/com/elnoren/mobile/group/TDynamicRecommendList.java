package com.elnoren.mobile.group;

import java.util.List;

/**
 * One page of recommendations ("data" of the recommend answer): the recommendations, the
 * activity entries to mix into the feed (listTag) and the number of pages.
 */
public class TDynamicRecommendList<T> {

    private List<T> list;
    private List<DynamicDataInfo> listTag;
    private int pageCount;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public List<DynamicDataInfo> getListTag() {
        return listTag;
    }

    public void setListTag(List<DynamicDataInfo> listTag) {
        this.listTag = listTag;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}
