package com.elnoren.mobile.chat.bean;

/**
 * One member of a group a message was sent to, kept in the message's msgReadUserInfoList
 * attribute: the member's uid and when the member read it (0 while unread).
 */
public class MsgReadUserInfo {
    private String fromUid;
    private long time;

    public String getFromUid() {
        return fromUid;
    }

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
