package com.elnoren.mobile.chat.bean;

/**
 * The text of a voice message as the chat room keeps it: the message id, the converted text and
 * how it shows (0 hidden, 1 shown, 2 converting).
 */
public class VoiceToTextCacheBean {
    private String id;
    private String text;
    private int showStatus;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getShowStatus() {
        return showStatus;
    }

    public void setShowStatus(int showStatus) {
        this.showStatus = showStatus;
    }
}
