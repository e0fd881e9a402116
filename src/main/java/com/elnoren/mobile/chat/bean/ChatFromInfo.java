package com.elnoren.mobile.chat.bean;

/**
 * Where a chat comes from, kept per chat: uid holds the chat id, puid the user, type the source
 * kind and dataInfo the source as JSON (for a course chat, its ChatCourseInfo).
 */
public class ChatFromInfo {
    public String uid;
    public String puid;
    public int type;
    public String dataInfo;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDataInfo() {
        return dataInfo;
    }

    public void setDataInfo(String dataInfo) {
        this.dataInfo = dataInfo;
    }
}
