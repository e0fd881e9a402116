package com.calvodor.chat;

/**
 * A chat as the chat SDK keeps it (table zalveto_chat). A number left at -1 or an empty text
 * counts as not set when the chat is written.
 */
public abstract class ZalveToChatBaseChat {

    public String mChatId;
    public String mChatName;
    public String mGroupDescription;
    public String mCreater;
    public long mCreatedTime = -1;
    public long mLastMsgId = -1;
    public long mLastMsgCreatedTime = -1;
    /** 1: new messages are reminded, 0: masked. */
    public int mRemindStatus = -1;
    public String mBgImgPath;
    public int mInviteAuth = -1;
    public long mInfoLastSyncTime = -1;
    public long mUserLastSyncTime = -1;
    public int mTotalUsersCount = -1;
    public int mUnReadMsgCnt = -1;
    public int mIsTop = -1;
    /** The last message (or the draft) shown in the chat list. */
    public ZalveToChatBaseMessage mLastMsgObj;

    /** SINGLE or GROUP. */
    public abstract String getChatType();

    public String getChatId() {
        return mChatId;
    }
}
