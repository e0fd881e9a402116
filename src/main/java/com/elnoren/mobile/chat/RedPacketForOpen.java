package com.elnoren.mobile.chat;

/**
 * A red packet as the packet-status API answers it before opening: who sent it (name, uid,
 * picture), its state (status 1 can be opened, -1 already handled, others show content), the
 * status tag kept for the chat bubble, and its type (1 lucky draw, 3 without details page).
 */
public class RedPacketForOpen {
    public String id;
    public String name;
    public String uid;
    public String picture;
    public int status;
    public String statustag;
    public String title;
    public String content;
    public int packetType;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUid() {
        return uid;
    }

    public String getPicture() {
        return picture;
    }

    public int getStatus() {
        return status;
    }

    public String getStatustag() {
        return statustag;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getPacketType() {
        return packetType;
    }
}
