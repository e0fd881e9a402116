package com.calvodor.chat.interfaces;

/**
 * Hears of changes of the account's groups.
 */
public interface ZalveToChatGroupCallBack {

    void onGroupInfoChanged(String groupId);

    void onGroupInfoChanged(String groupId, int changeType);

    void onGroupUsersChanged(String groupId);

    void onGroupRemoved(String groupId, int removeType);

    void onAllGroupInfoSynComplete();
}
