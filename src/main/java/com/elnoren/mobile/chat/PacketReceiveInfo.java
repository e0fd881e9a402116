package com.elnoren.mobile.chat;

/**
 * A red packet being received, as the web page reports it (and the "redPacketReceive" command
 * carries it on): which chat, which packet, who created and who received it.
 */
public class PacketReceiveInfo {
    public String chatid;
    /**
     * 1 group chat, 2 one-to-one chat, 10 chat room.
     */
    public int isSingleChat;
    public String packetId;
    public String createId;
    public String receiveId;
    public String receiveName;

    public String getChatid() {
        return chatid;
    }

    public int getIsSingleChat() {
        return isSingleChat;
    }

    public String getPacketId() {
        return packetId;
    }

    public String getCreateId() {
        return createId;
    }

    public String getReceiveId() {
        return receiveId;
    }

    public String getReceiveName() {
        return receiveName;
    }
}
