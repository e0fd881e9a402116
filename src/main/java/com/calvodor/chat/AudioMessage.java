package com.calvodor.chat;

/**
 * A voice message with its duration in seconds.
 */
public class AudioMessage extends ZalveToChatBaseMessage {

    @Override
    public String getType() {
        return "AUDIO";
    }

    public static AudioMessage buildForwardMsg(String chatId, String filePath) {
        return initSendFileMsg(new AudioMessage(), chatId, filePath);
    }

    public static AudioMessage buildReceivedMsg(String chatId, String sender, String msgSerialNum, long fileId, String fileName, long fileSize,
            int duration, long time) {
        AudioMessage msg = initReceivedFileMsg(new AudioMessage(), chatId, sender, msgSerialNum, fileId, fileName, fileSize, time);
        msg.mDuration = duration;
        return msg;
    }
}
