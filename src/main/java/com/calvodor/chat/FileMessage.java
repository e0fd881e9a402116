package com.calvodor.chat;

/**
 * A file of any kind.
 */
public class FileMessage extends ZalveToChatBaseMessage {

    @Override
    public String getType() {
        return "FILE";
    }

    public static FileMessage buildForwardMsg(String chatId, String filePath) {
        return initSendFileMsg(new FileMessage(), chatId, filePath);
    }

    public static FileMessage buildReceivedMsg(String chatId, String sender, String msgSerialNum, long fileId, String fileName, long fileSize,
            long time) {
        return initReceivedFileMsg(new FileMessage(), chatId, sender, msgSerialNum, fileId, fileName, fileSize, time);
    }
}
