package com.elnoren.mobile.notify.bean;

import com.elnoren.mobile.notify.NoticeInfo;

import java.util.List;

/**
 * One page of the user's notices (apis/notice/myNotices_v2): the notices and the id to send as
 * "lastGetId" for the next page.
 */
public class TNoticeData {

    private List<NoticeInfo> list;
    private String lastGetId;

    public List<NoticeInfo> getList() {
        return list;
    }

    public void setList(List<NoticeInfo> list) {
        this.list = list;
    }

    public String getLastGetId() {
        return lastGetId;
    }

    public void setLastGetId(String lastGetId) {
        this.lastGetId = lastGetId;
    }
}
