package com.elnoren.mobile.notify.bean;

/**
 * A praise (like) on a notice or reply made offline, kept until it is synced to the server.
 */
public class NoticePraiseOperInfo {
    public int type;            //点赞对象类型
    public int noticeId;            //通知ID
    public int replyId;            //回复ID
    public String isPraise;            //点赞/取消
    public long insert_time;            //操作时间

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(int noticeId) {
        this.noticeId = noticeId;
    }

    public int getReplyId() {
        return replyId;
    }

    public void setReplyId(int replyId) {
        this.replyId = replyId;
    }

    public String getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(String isPraise) {
        this.isPraise = isPraise;
    }

    public long getInsert_time() {
        return insert_time;
    }

    public void setInsert_time(long insert_time) {
        this.insert_time = insert_time;
    }
}
