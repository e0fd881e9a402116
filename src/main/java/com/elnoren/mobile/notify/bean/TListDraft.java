package com.elnoren.mobile.notify.bean;

import java.util.List;

/**
 * One page of the server's notice drafts, read by the draft sync.
 */
public class TListDraft {
    public List<NoticeDraft> list;
    public String lastValue;            //下一页的 updateTime
    public int lastPage;            //是否最后一页
    public long sTagTime;            //服务器时间

    public List<NoticeDraft> getList() {
        return list;
    }

    public void setList(List<NoticeDraft> list) {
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

    public long getsTagTime() {
        return sTagTime;
    }

    public void setsTagTime(long sTagTime) {
        this.sTagTime = sTagTime;
    }
}
