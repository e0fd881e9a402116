package com.elnoren.mobile.group.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of validate messages with its categories, paging and the unread follow count.
 */
public class ValudateBean {
    public int page;
    public int pageCount;
    public int newFollowMsgCount;
    public List<CommentValudateBean> list = new ArrayList<>();
    public List<CateBean> cataList = new ArrayList<>();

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

    public int getNewFollowMsgCount() {
        return newFollowMsgCount;
    }

    public void setNewFollowMsgCount(int newFollowMsgCount) {
        this.newFollowMsgCount = newFollowMsgCount;
    }

    public List<CommentValudateBean> getList() {
        return list;
    }

    public void setList(List<CommentValudateBean> list) {
        this.list = list;
    }

    public List<CateBean> getCataList() {
        return cataList;
    }

    public void setCataList(List<CateBean> cataList) {
        this.cataList = cataList;
    }
}
