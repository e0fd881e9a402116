package com.elnoren.mobile.chat.bean;

/**
 * A message to highlight once in the chat (found by a record search): its id, the searched
 * keyword, and whether the highlight has been shown already.
 */
public class MsgMarkInfo {
    private String msgId;
    private String keyword;
    private boolean markShow;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public boolean isMarkShow() {
        return markShow;
    }

    public void setMarkShow(boolean markShow) {
        this.markShow = markShow;
    }
}
