package com.calvodor.chat;

/**
 * A picture; received ones carry the server's file id and the picture's size.
 */
public class ImageMessage extends ZalveToChatBaseMessage {

    @Override
    public String getType() {
        return "IMAGE";
    }

    public static ImageMessage buildForwardMsg(String chatId, String filePath) {
        return initSendFileMsg(new ImageMessage(), chatId, filePath);
    }

    public static ImageMessage buildReceivedMsg(String chatId, String sender, String msgSerialNum, long fileId, String fileName, long fileSize,
            long time, int width, int height) {
        ImageMessage msg = initReceivedFileMsg(new ImageMessage(), chatId, sender, msgSerialNum, fileId, fileName, fileSize, time);
        msg.mImageWidth = width;
        msg.mImageHeight = height;
        return msg;
    }
}
