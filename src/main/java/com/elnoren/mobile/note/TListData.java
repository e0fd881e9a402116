package com.elnoren.mobile.note;

import java.util.List;

/**
 * One page of a list parsed from the "data" of an answer, with whether the request succeeded and
 * the server's message when it did not.
 */
public class TListData<T> {

    private boolean result;
    private String msg;
    private List<T> list;
    private int page;
    private int allCount;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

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

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }
}
