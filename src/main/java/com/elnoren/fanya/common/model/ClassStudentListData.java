package com.elnoren.fanya.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a class's student list: the rows, the page number and page count, the class size
 * (allCount) and the id of the last person on the page, which the next page request starts from.
 */
public class ClassStudentListData<T> {

    private List<T> list = new ArrayList<>();
    private int page;
    private int pageCount;
    private int allCount;
    private String lastClazzPersonId;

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

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public String getLastClazzPersonId() {
        return lastClazzPersonId;
    }

    public void setLastClazzPersonId(String lastClazzPersonId) {
        this.lastClazzPersonId = lastClazzPersonId;
    }
}
