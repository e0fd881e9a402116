package com.elnoren.mobile.group;

/**
 * The read state of one group: the update time of the group the user last saw.
 */
public class GroupUnreadMessage {

    private String groupId;
    private String groupName;
    private long lastUpdateTime;
    private int isCancelUnreadMsgRemind;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public int getIsCancelUnreadMsgRemind() {
        return isCancelUnreadMsgRemind;
    }

    public void setIsCancelUnreadMsgRemind(int isCancelUnreadMsgRemind) {
        this.isCancelUnreadMsgRemind = isCancelUnreadMsgRemind;
    }
}
