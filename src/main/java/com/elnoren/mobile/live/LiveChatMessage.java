package com.elnoren.mobile.live;

/**
 * One message of the live chat room.
 */
public class LiveChatMessage {
    public String puid;
    public String name;
    public String content;
    /**
     * Play time of the live when the message was sent, used for danmaku.
     */
    public String danmuTime;

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDanmuTime() {
        return danmuTime;
    }

    public void setDanmuTime(String danmuTime) {
        this.danmuTime = danmuTime;
    }
}
