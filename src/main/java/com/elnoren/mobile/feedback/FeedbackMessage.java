package com.elnoren.mobile.feedback;

import java.io.Serializable;

/**
 * A feedback message sent to the service desk: its text, extra details, how it was made (sign,
 * media type, message type), its state, when, and whose (owner and school).
 */
public class FeedbackMessage implements Serializable {

    private String content;
    private String info;
    private int sign;
    private int mediaType;
    private int messageType;
    private int state;
    private long time;
    private String owner;
    private String schoolId;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getSign() {
        return sign;
    }

    public void setSign(int sign) {
        this.sign = sign;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    @Override
    public String toString() {
        return "FeedbackMessage{content='" + content + "', info='" + info + "', sign=" + sign
                + ", mediaType=" + mediaType + ", messageType=" + messageType + ", state=" + state
                + ", time=" + time + ", owner='" + owner + "', schoolId='" + schoolId + "'}";
    }
}
