package com.calvodor.chat;

import java.util.UUID;

/**
 * A notice the SDK writes into a chat itself (someone joined or left a group); it is never sent.
 */
public class TipMessage extends ZalveToChatBaseMessage {

    @Override
    public String getType() {
        return "TIP";
    }

    public static TipMessage buildMsg(String chatId, String content, long time) {
        TipMessage msg = new TipMessage();
        msg.mChatId = chatId;
        msg.mMsgSerialNum = UUID.randomUUID().toString().replace("-", "");
        msg.mContent = content;
        msg.mDirection = MSG_DIRECTION.RECEIVE;
        msg.mStatus = MSG_STATUS.READED;
        msg.mMsgTime = time;
        msg.mCreatedTime = System.currentTimeMillis();
        return msg;
    }
}
