package com.elnoren.mobile.live;

/**
 * One danmaku message: its text, id, sender and the playback time (ms) it was sent at, so a click
 * on it in the message list can seek the player there.
 */
public class DanmakuModel {
    private String messageId;
    private String message;
    private String sendUid;
    private long time;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSendUid() {
        return sendUid;
    }

    public void setSendUid(String sendUid) {
        this.sendUid = sendUid;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
