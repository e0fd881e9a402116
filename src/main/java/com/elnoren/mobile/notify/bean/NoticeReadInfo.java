package com.elnoren.mobile.notify.bean;

/**
 * Read state of one notice (apis/notice/getNoticeReadDetails): how many receivers read it and
 * how many did not.
 */
public class NoticeReadInfo {

    private String noticeId;
    private int count_read;
    private int count_noread;

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public int getCount_read() {
        return count_read;
    }

    public void setCount_read(int count_read) {
        this.count_read = count_read;
    }

    public int getCount_noread() {
        return count_noread;
    }

    public void setCount_noread(int count_noread) {
        this.count_noread = count_noread;
    }
}
