package com.calvodor.chat;

/**
 * A text message; in a group it may name the accounts it reminds (@).
 */
public class TextMessage extends ZalveToChatBaseMessage {

    public String mAtUser;

    @Override
    public String getType() {
        return "TEXT";
    }

    public String getAtUser() {
        return mAtUser;
    }

    public void setAtUser(String atUser) {
        mAtUser = atUser;
    }

    public static TextMessage buildMsg(String chatId, String content) {
        TextMessage msg = initSendMsg(new TextMessage(), chatId);
        msg.mContent = content;
        return msg;
    }

    public static TextMessage buildReceivedMsg(String chatId, String sender, String msgSerialNum, String content, String atUser, long time) {
        TextMessage msg = initReceivedMsg(new TextMessage(), chatId, sender, msgSerialNum, time);
        msg.mContent = content;
        msg.mAtUser = atUser;
        return msg;
    }
}
