package com.elnoren.mobile.notify;

/**
 * Answer of pinning a reply of a notice or taking it down: the reply and whether it is now on top
 * (isTop 1).
 */
public class NoticeReplyTopResult {

    private String replyId;
    private int isTop;

    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }
}
