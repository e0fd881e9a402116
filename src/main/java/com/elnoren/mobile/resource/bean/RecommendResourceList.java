package com.elnoren.mobile.resource.bean;

import com.elnoren.mobile.resource.Resource;

import java.util.List;

/**
 * One page of the resources recommended to the user (api/subject/recommend2).
 */
public class RecommendResourceList {

    private List<Resource> list;
    private int cpage;
    private int pageCount;

    public List<Resource> getList() {
        return list;
    }

    public void setList(List<Resource> list) {
        this.list = list;
    }

    public int getCpage() {
        return cpage;
    }

    public void setCpage(int cpage) {
        this.cpage = cpage;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}
