package com.elnoren.mobile.fanya;

/**
 * A course mission (task) answer; in the status/messages format the whole body is this object.
 */
public class MissionTask {

    private int status;
    private String messages;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessages() {
        return messages;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }
}
