package com.elnoren.mobile.study.home.mainpage.bean;

import java.util.List;

/**
 * A page of the recommend feed as the recommend service answers it.
 */
public class RecommendResponse {

    private boolean status;
    private String msg;
    private long totalPage;
    private List<RecommendData> data;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(long totalPage) {
        this.totalPage = totalPage;
    }

    public List<RecommendData> getData() {
        return data;
    }

    public void setData(List<RecommendData> data) {
        this.data = data;
    }
}
