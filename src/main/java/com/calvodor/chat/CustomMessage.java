package com.calvodor.chat;

/**
 * A message whose content the app defines itself.
 */
public class CustomMessage extends ZalveToChatBaseMessage {

    @Override
    public String getType() {
        return "CUSTOM";
    }

    public static CustomMessage buildMsg(String chatId, String content) {
        CustomMessage msg = initSendMsg(new CustomMessage(), chatId);
        msg.mContent = content;
        return msg;
    }

    public static CustomMessage buildReceivedMsg(String chatId, String sender, String msgSerialNum, String content, long time) {
        CustomMessage msg = initReceivedMsg(new CustomMessage(), chatId, sender, msgSerialNum, time);
        msg.mContent = content;
        return msg;
    }
}
