package com.calvodor.chat;

import com.calvodor.chat.impl.ZalveToChatMessageManagerImpl;
import com.calvodor.chat.interfaces.ZalveToChatRequestCallBack;
import com.calvodor.sdkbase.ZalveTo;

import java.util.List;

/**
 * The chat module's manager; getInstance gives its one ZalveToChatMessageManagerImpl, set up
 * (database, settings, message receiver) for the account signed in to ZalveTo.
 */
public abstract class ZalveToChatMessageManager {

    /**
     * Null while ZalveTo has no context (not yet initialised). Set up again when another
     * account has signed in since.
     */
    public static ZalveToChatMessageManager getInstance() {
        ZalveToChatMessageManagerImpl impl = ZalveToChatMessageManagerImpl.getInstance();
        if (impl != null && (!impl.isBaseSDKInit() || !ZalveTo.getUserName().equals(impl.mLastUserAccount))) {
            impl.init();
        }
        return impl;
    }

    public abstract long addLocalMsg(LocalMessage msgObj, Class<? extends ZalveToChatBaseChat> chatClass);

    public abstract long clearChatsAndMsgs(boolean delFile);

    public abstract long deleteChat(String chatId, boolean delFile);

    public abstract long deleteAllMsgsInChat(String chatId, boolean delFile);

    public abstract long deleteChatMsg(String chatId, String msgSerialNum, boolean delFile);

    public abstract long deleteChatMsgs(String chatId, List<String> msgSerialNumList, boolean delFile);

    public abstract void clearOtherPlatformNewMMSCounts(String chatId);

    public abstract void applyGroup(List<String> usersAccount, String groupName, ZalveToChatRequestCallBack requestCallBack);

    public abstract void downMediaFile(String msgId, ZalveToChatRequestCallBack callback);

    public abstract void downThumbImage(String msgId, ZalveToChatRequestCallBack callback);

    public abstract void forwardChatMsg(String msgId, String chatId, ZalveToChatRequestCallBack callback);

    public abstract int getAllUnReadMsgsCount();

    public abstract int getAudioMaxDuration();

    public abstract String getDraft(String chatId);

    public abstract long getLeastMsgIdOfUnreadMsgs(String chatId, int count);

    public abstract int getMaxNumOfCreateGroups();

    public abstract int getMaxNumOfGroupUsers();

    public abstract long getMediaMmsMaxSize();

    public abstract int getVideoMaxDuration();

    public abstract void inviteUsers(String chatId, List<String> userAccounts, ZalveToChatRequestCallBack requestCallBack);

    public abstract void kickUser(String chatId, String userAccount, ZalveToChatRequestCallBack requestCallBack);

    public abstract void modifyGroupInviteAuth(String chatId, boolean isTrue, ZalveToChatRequestCallBack requestCallBack);

    public abstract void maskGroupMsgRemind(String chatId, boolean maskStatus, ZalveToChatRequestCallBack requestCallBack);

    public abstract long modifyGroupName(String chatId, String name);

    public abstract long modifyGroupDescription(String chatId, String description);

    public abstract List<ZalveToChatBaseChat> queryAllGroups();

    public abstract List<ZalveToChatBaseChat> queryAllChats();

    public abstract List<ZalveToChatBaseMessage> queryAllMsgsByType(String chatId, String type);
}
