package com.calvodor.chat;

/**
 * A group chat; its id is the group id the server gave.
 */
public class GroupChat extends ZalveToChatBaseChat {

    @Override
    public String getChatType() {
        return "GROUP";
    }

    public String getGroupCreater() {
        return mCreater;
    }

    public int getRemindStatus() {
        return mRemindStatus;
    }
}
