package com.calvodor.chat;

/**
 * A video with its duration; received ones also name the server's file of the thumbnail.
 */
public class VideoMessage extends ZalveToChatBaseMessage {

    public long mThumbFileId;

    @Override
    public String getType() {
        return "VIDEO";
    }

    public static VideoMessage buildForwardMsg(String chatId, String filePath) {
        return initSendFileMsg(new VideoMessage(), chatId, filePath);
    }

    public static VideoMessage buildReceivedMsg(String chatId, String sender, String msgSerialNum, long fileId, long thumbFileId, String fileName,
            long fileSize, int duration, long time) {
        VideoMessage msg = initReceivedFileMsg(new VideoMessage(), chatId, sender, msgSerialNum, fileId, fileName, fileSize, time);
        msg.mThumbFileId = thumbFileId;
        msg.mDuration = duration;
        return msg;
    }
}
