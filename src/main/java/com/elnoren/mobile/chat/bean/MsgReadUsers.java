package com.elnoren.mobile.chat.bean;

import java.util.List;

/**
 * Who of a group has read a message (with the read times) and the uids of those who have not.
 */
public class MsgReadUsers {
    private List<MsgReadUserInfo> readUsers;
    private List<String> unReadUserIds;

    public List<MsgReadUserInfo> getReadUsers() {
        return readUsers;
    }

    public void setReadUsers(List<MsgReadUserInfo> readUsers) {
        this.readUsers = readUsers;
    }

    public List<String> getUnReadUserIds() {
        return unReadUserIds;
    }

    public void setUnReadUserIds(List<String> unReadUserIds) {
        this.unReadUserIds = unReadUserIds;
    }
}
