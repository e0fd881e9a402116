// Stand-in for the Hyphenate IM SDK (com.hyphenate.chat.EMGroupManager): the IM server's groups.
// The server cannot be reached: no group is known, and calls that need the server fail.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.EMErrorCodes;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {

    EMGroupManager() {
    }

    private static HyphenateException notLoggedIn() {
        return new HyphenateException(EMErrorCodes.USER_NOT_LOGIN, "not logged in to the IM server");
    }

    public EMGroup getGroup(String groupId) {
        return null;
    }

    public EMGroup getGroupFromServer(String groupId) throws HyphenateException {
        throw notLoggedIn();
    }

    public List<EMGroup> getAllGroups() {
        return new ArrayList<>();
    }

    public void loadAllGroups() {
    }

    public List<EMGroup> getJoinedGroupsFromServer() throws HyphenateException {
        throw notLoggedIn();
    }

    public void joinGroup(String groupId) throws HyphenateException {
        throw notLoggedIn();
    }

    public void leaveGroup(String groupId) throws HyphenateException {
        throw notLoggedIn();
    }

    public void asyncLeaveGroup(String groupId, EMCallBack callback) {
        callback.onError(EMErrorCodes.USER_NOT_LOGIN, "not logged in to the IM server");
    }

    public void destroyGroup(String groupId) throws HyphenateException {
        throw notLoggedIn();
    }

    public void asyncDestroyGroup(String groupId, EMCallBack callback) {
        callback.onError(EMErrorCodes.USER_NOT_LOGIN, "not logged in to the IM server");
    }

    public void removeUserFromGroup(String groupId, String username) throws HyphenateException {
        throw notLoggedIn();
    }

    public EMGroup addGroupAdmin(String groupId, String admin) throws HyphenateException {
        throw notLoggedIn();
    }

    public EMGroup removeGroupAdmin(String groupId, String admin) throws HyphenateException {
        throw notLoggedIn();
    }

    public EMGroup muteGroupMembers(String groupId, List<String> members, long duration) throws HyphenateException {
        throw notLoggedIn();
    }

    public EMGroup unMuteGroupMembers(String groupId, List<String> members) throws HyphenateException {
        throw notLoggedIn();
    }

    public EMGroup changeOwner(String groupId, String newOwner) throws HyphenateException {
        throw notLoggedIn();
    }

    public void changeGroupDescription(String groupId, String description) throws HyphenateException {
        throw notLoggedIn();
    }
}
