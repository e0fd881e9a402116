package com.calvodor.chat;

import com.calvodor.sdkbase.ZalveTo;

import java.io.File;
import java.util.UUID;

/**
 * One message of a chat as the chat SDK keeps it (table zalveto_chat_msgs). A field left at -1 or
 * empty counts as not set when the message is written.
 */
public abstract class ZalveToChatBaseMessage {

    /** Whether the message was sent from this account or received. */
    public enum MSG_DIRECTION {
        SEND, RECEIVE
    }

    public enum MSG_STATUS {
        SEND_SENDING, SEND_SENDED, SEND_FAILED, RECEIVE_RECEIVED, RECEIVE_DOWNING, RECEIVE_DOWNFAILED, READED
    }

    public long mId = -1;
    public String mMsgSerialNum;
    public String mChatId;
    /** SINGLE or GROUP, set on received messages. */
    public String mChatType;
    public MSG_DIRECTION mDirection;
    public MSG_STATUS mStatus;
    public String mSender;
    /** Server time in seconds. */
    public long mMsgTime = -1;
    /** Local time in milliseconds. */
    public long mCreatedTime = -1;
    public String mExtension;
    public String mContent;
    public long mFileId;
    public String mFileName;
    public String mFilePath;
    public String mThumbPath;
    public long mFileSize;
    public int mDuration;
    public String mMsgSummary;
    public String mCustomReceipt;
    /** Sequence number of the message on the server. */
    public long sl;
    public int mIsHistory;
    public int mImageWidth;
    public int mImageHeight;
    /** The chat's draft shown as its last message. */
    public boolean mIsDraft;

    /** TEXT, IMAGE, AUDIO, VIDEO, FILE, CUSTOM, LOCAL_TEXT or TIP. */
    public abstract String getType();

    public String getMsgSerialNum() {
        return mMsgSerialNum;
    }

    public String getChatId() {
        return mChatId;
    }

    public long getMsgTime() {
        return mMsgTime;
    }

    public void setStatus(MSG_STATUS status) {
        mStatus = status;
    }

    public String getmMsgSummary() {
        return mMsgSummary;
    }

    public void setmMsgSummary(String msgSummary) {
        mMsgSummary = msgSummary;
    }

    public String getCustomReceipt() {
        return mCustomReceipt;
    }

    /**
     * Fills a message about to be sent by this account to the chat: a new serial number, the
     * sending state and the times.
     */
    protected static <T extends ZalveToChatBaseMessage> T initSendMsg(T msg, String chatId) {
        msg.mChatId = chatId;
        msg.mMsgSerialNum = UUID.randomUUID().toString().replace("-", "");
        msg.mDirection = MSG_DIRECTION.SEND;
        msg.mStatus = MSG_STATUS.SEND_SENDING;
        msg.mSender = ZalveTo.getUserName();
        msg.mCreatedTime = System.currentTimeMillis();
        msg.mMsgTime = msg.mCreatedTime / 1000;
        return msg;
    }

    /**
     * Fills a message about to be sent with the file at filePath: its path, name and size.
     */
    protected static <T extends ZalveToChatBaseMessage> T initSendFileMsg(T msg, String chatId, String filePath) {
        initSendMsg(msg, chatId);
        File file = new File(filePath);
        msg.mFilePath = filePath;
        msg.mFileName = file.getName();
        msg.mFileSize = file.length();
        return msg;
    }

    /**
     * Fills a message received from sender in the chat, with the server's serial number and time.
     */
    protected static <T extends ZalveToChatBaseMessage> T initReceivedMsg(T msg, String chatId, String sender, String msgSerialNum, long time) {
        msg.mChatId = chatId;
        msg.mSender = sender;
        msg.mMsgSerialNum = msgSerialNum;
        msg.mDirection = MSG_DIRECTION.RECEIVE;
        msg.mStatus = MSG_STATUS.RECEIVE_RECEIVED;
        msg.mMsgTime = time;
        msg.mCreatedTime = System.currentTimeMillis();
        return msg;
    }

    /**
     * Fills a received message that carries a file kept on the server under fileId.
     */
    protected static <T extends ZalveToChatBaseMessage> T initReceivedFileMsg(T msg, String chatId, String sender, String msgSerialNum,
            long fileId, String fileName, long fileSize, long time) {
        initReceivedMsg(msg, chatId, sender, msgSerialNum, time);
        msg.mFileId = fileId;
        msg.mFileName = fileName;
        msg.mFileSize = fileSize;
        return msg;
    }

    @Override
    public String toString() {
        return getType() + "[serial=" + mMsgSerialNum + ", chatId=" + mChatId + ", sender=" + mSender + ", status=" + mStatus + "]";
    }
}
