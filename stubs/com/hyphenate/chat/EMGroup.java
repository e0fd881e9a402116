// Stand-in for the Hyphenate IM SDK (com.hyphenate.chat.EMGroup): an IM group as the server last
// described it. No group can be had from the server here.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {

    public enum EMGroupPermissionType {
        member, admin, owner, none
    }

    private final String groupId;
    private String groupName;
    private String owner;
    private String description;
    private int maxUserCount = 200;
    private final List<String> members = new ArrayList<>();
    private final List<String> adminList = new ArrayList<>();
    private final List<String> muteList = new ArrayList<>();

    protected EMGroup(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getDescription() {
        return description;
    }

    public int getMaxUserCount() {
        return maxUserCount;
    }

    public String getOwner() {
        return owner;
    }

    public List<String> getMembers() {
        return new ArrayList<>(members);
    }

    public int getMemberCount() {
        return members.size();
    }

    public List<String> getAdminList() {
        return new ArrayList<>(adminList);
    }

    public List<String> getMuteList() {
        return new ArrayList<>(muteList);
    }

    public EMGroupPermissionType getGroupPermissionType() {
        String user = EMClient.getInstance().getCurrentUser();
        if (user == null) {
            return EMGroupPermissionType.none;
        } else if (user.equals(owner)) {
            return EMGroupPermissionType.owner;
        } else if (adminList.contains(user)) {
            return EMGroupPermissionType.admin;
        } else if (members.contains(user)) {
            return EMGroupPermissionType.member;
        }
        return EMGroupPermissionType.none;
    }
}
