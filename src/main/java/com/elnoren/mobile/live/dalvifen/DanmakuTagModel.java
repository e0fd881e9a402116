package com.elnoren.mobile.live.dalvifen;

/**
 * The chat message behind a danmaku, kept as the danmaku's tag so a click on it can report or
 * forward that message.
 */
public class DanmakuTagModel {
    public String messageId;
    public CharSequence message;
    public String sendUid;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public CharSequence getMessage() {
        return message;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public String getSendUid() {
        return sendUid;
    }

    public void setSendUid(String sendUid) {
        this.sendUid = sendUid;
    }
}
