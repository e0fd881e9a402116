package com.gartetor.to;

import java.util.List;

/**
 * A server reply whose msg is a list of T, with the result flag, the page count and the error text.
 */
public class TMsgList<T> {

    private int result;
    private List<T> msg;
    private String errorMsg;
    private int pageCount;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public List<T> getMsg() {
        return msg;
    }

    public void setMsg(List<T> msg) {
        this.msg = msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}
