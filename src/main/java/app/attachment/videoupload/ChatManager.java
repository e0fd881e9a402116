package app.attachment.videoupload;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONException;
import org.json.JSONObject;

import app.async.AsyncCallback;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.cache.store.Logger2;
import chat.model.GroupWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's entry to the IM service (over EMClient): signs the current account in, opens chats
 * from notification clicks, and reads and keeps groups, conversations and messages of the chat
 * SDK. Groups read from the SDK are kept in GroupCache.
 */
public class ChatManager {

    public static final String TAG = "ChatManager";

    /** When this process started the IM engine; messages before it are not new. */
    public static long initTime = System.currentTimeMillis();

    public static ChatManager instance;
    public static Context appContext;
    /** Removes the status-bar notices of messages. */
    public static MessageNotifier messageNotifier = new MessageNotifier();

    public Context context;
    public volatile boolean loggingIn;

    public static synchronized ChatManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChatManager(context.getApplicationContext());
        }
        return instance;
    }

    public ChatManager(Context context) {
        this.context = context;
        appContext = context;
        initTime = System.currentTimeMillis();
        EMClient.getInstance().chatManager().addMessageListener(cmdListener);
    }

    /**
     * Hands every received command message (revoke, open chat, ...) to ChatCmdManager.
     */
    public final EMMessageListener cmdListener = new EMMessageListener() {
        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            for (EMMessage message : messages) {
                ChatCmdManager.getInstance(context).handleCmdMessage(message);
            }
        }

        @Override
        public void onMessageReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> messages) {
        }

        @Override
        public void onMessageRecalled(List<EMMessage> messages) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    public boolean hasLoggedInBefore() {
        return EMClient.getInstance().isLoggedInBefore();
    }

    /**
     * Signs the current account in to the IM server. A guest has no IM user: the callback gets
     * an error. When already signed in, the callback gets success unless force is set.
     */
    public void loginImUser(final EMCallBack callback, boolean force) {
        Account account = AccountManager.getInstance().getCurrentAccount();
        if (account == null || AccountManager.getInstance().isGuest() || TextUtils.isEmpty(account.getUid())) {
            if (callback != null) {
                callback.onError(-1, "no account to sign in to IM");
            }
            return;
        }
        if (!force && hasLoggedInBefore()) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        loggingIn = true;
        // The IM user is the account's uid; the account has no separate IM password, so its
        // puid is sent.
        EMClient.getInstance().login(account.getUid(), account.getPuid(), new EMCallBack() {
            @Override
            public void onSuccess() {
                loggingIn = false;
                refreshGroups();
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String error) {
                loggingIn = false;
                Logger2.getLogger().e(TAG, "IM login failed: " + code + " " + error);
                if (callback != null) {
                    callback.onError(code, error);
                }
            }

            @Override
            public void onProgress(int progress, String status) {
                if (callback != null) {
                    callback.onProgress(progress, status);
                }
            }
        });
    }

    public void login(EMCallBack callback) {
        loginImUser(callback, false);
    }

    /** Signs in again when not signed in and no sign-in is running. */
    public void loginIm() {
        if (loggingIn || hasLoggedInBefore()) {
            return;
        }
        loginImUser(null, false);
    }

    /**
     * Opens the chat a clicked IM notification names (extras "imUsername" for a single chat or
     * "imGroupName" for a group chat); other extras are left alone.
     */
    public void handleNotificationClick(Bundle extras) {
        if (extras == null) {
            return;
        }
        String username = extras.getString(ChattingActivity.EXTRA_USERNAME);
        String groupName = extras.getString(ChattingActivity.EXTRA_GROUP_NAME);
        if (TextUtils.isEmpty(username) && TextUtils.isEmpty(groupName)) {
            return;
        }
        Intent intent = new Intent(context, ChattingActivity.class);
        intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Reloads the groups of the chat SDK into GroupCache, in the background. */
    public void refreshGroups() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                EMClient.getInstance().groupManager().loadAllGroups();
                GroupCache.getInstance().loadAllGroups();
            }
        });
    }

    /** Whether the current user is in the group (owner, admin or member). */
    public boolean isGroupJoined(String groupId) {
        EMGroup group = getLocalGroup(groupId);
        if (group == null) {
            return false;
        }
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        return TextUtils.equals(group.getOwner(), uid) || group.getAdminList().contains(uid)
                || group.getMembers().contains(uid);
    }

    /** Whether the group is known on this device. */
    public boolean isGroupExist(String groupId) {
        return getLocalGroup(groupId) != null;
    }

    /** Ids of the messages of the conversation that @ the current user and are not seen yet. */
    public List<String> getAtMessageIds(String conversationId) {
        return AtMeChatGroupStore.getInstance(context).getGroupMembers(conversationId);
    }

    /** Ids of the unread messages of the conversation that reply to a message of the current user. */
    public List<String> getReplyMessageIds(String conversationId) {
        List<String> ids = new ArrayList<>();
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        for (EMMessage message : getUnreadMessages(conversationId)) {
            String replyInfo = message.getStringAttribute("replyInfo", null);
            if (TextUtils.isEmpty(replyInfo)) {
                continue;
            }
            try {
                if (TextUtils.equals(uid, new JSONObject(replyInfo).optString("uid"))) {
                    ids.add(message.getMsgId());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ids;
    }

    /** Ids of the unread messages others sent in the conversation. */
    public List<String> getUnreadMessageIds(String conversationId) {
        List<String> ids = new ArrayList<>();
        for (EMMessage message : getUnreadMessages(conversationId)) {
            ids.add(message.getMsgId());
        }
        return ids;
    }

    private List<EMMessage> getUnreadMessages(String conversationId) {
        List<EMMessage> unread = new ArrayList<>();
        if (TextUtils.isEmpty(conversationId)) {
            return unread;
        }
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
        if (conversation == null || conversation.getUnreadMsgCount() == 0) {
            return unread;
        }
        String currentUser = EMClient.getInstance().getCurrentUser();
        for (EMMessage message : conversation.getAllMessages()) {
            if (message.isUnread() && message.direct() == EMMessage.Direct.RECEIVE
                    && !TextUtils.equals(currentUser, message.getFrom())) {
                unread.add(message);
            }
        }
        return unread;
    }

    // ---- conversations ----

    /** Deletes the conversation with its messages and its cached entries. */
    public static void deleteConversation(Context context, String conversationId) {
        if (TextUtils.isEmpty(conversationId)) {
            return;
        }
        EMClient.getInstance().chatManager().deleteConversation(conversationId, true);
        AtMeChatGroupStore.getInstance(context).removeGroup(conversationId);
    }

    public static void deleteConversation2(Context context, String conversationId) {
        deleteConversation(context, conversationId);
    }

    public static void removeConversation(Context context, String conversationId) {
        deleteConversation(context, conversationId);
    }

    /** The conversation as the conversation list last built it, or null. */
    public static ConversationInfo getConversation(String conversationId) {
        return ConversationInfoCache.getInstance().getConversation(conversationId);
    }

    /** Keeps a message in its conversation, read, without sending it. */
    public static void saveReadMessage(EMMessage message) {
        message.setUnread(false);
        insertMessage(message);
    }

    /**
     * Keeps a message (of a voice call) in its conversation without sending it; a state message
     * (call started, ended) is kept as read.
     */
    public static void saveMessage(EMMessage message, boolean isStateMessage) {
        if (isStateMessage) {
            message.setUnread(false);
        }
        insertMessage(message);
    }

    /** Keeps a group message in the conversation chatId as unread, without sending it. */
    public static void saveMessageToConversation(EMMessage message, String chatId) {
        if (message == null || TextUtils.isEmpty(chatId)) {
            return;
        }
        EMConversation conversation = EMClient.getInstance().chatManager()
                .getConversation(chatId, EMConversation.EMConversationType.GroupChat, true);
        if (conversation != null) {
            conversation.insertMessage(message);
        }
    }

    /**
     * Keeps a group notice in the conversation chatId; for a group not on this device the notice
     * is dropped and an empty conversation of it is deleted, so no list entry holds only notices.
     */
    public static void saveMessageOrDeleteConversation(EMMessage message, String chatId) {
        if (getLocalGroup(chatId) == null) {
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(chatId);
            if (conversation != null && conversation.getAllMessages().isEmpty()) {
                EMClient.getInstance().chatManager().deleteConversation(chatId, true);
            }
            return;
        }
        saveMessageToConversation(message, chatId);
    }

    private static void insertMessage(EMMessage message) {
        if (message == null || TextUtils.isEmpty(message.conversationId())) {
            return;
        }
        EMConversation.EMConversationType type = EMConversation.msgType2ConversationType(message.getMsgId(),
                message.getChatType());
        EMConversation conversation = EMClient.getInstance().chatManager()
                .getConversation(message.conversationId(), type, true);
        if (conversation != null) {
            conversation.insertMessage(message);
        }
    }

    /**
     * Whether the last message with the peer already belongs to the call (its callSessionId), so
     * a second "call ended" line is not added.
     */
    public static boolean isRepeatCallEnd(String peerId, String callId) {
        if (TextUtils.isEmpty(peerId) || TextUtils.isEmpty(callId)) {
            return false;
        }
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(peerId);
        if (conversation == null) {
            return false;
        }
        EMMessage last = conversation.getLastMessage();
        return last != null && TextUtils.equals(callId, last.getStringAttribute("callSessionId", null));
    }

    /**
     * Turns the IM server's offline push on or off in the background; callback.onPostExecute gets
     * true on success, false on failure.
     */
    public static void setOfflinePush(final boolean enable, final AsyncCallback callback) {
        TaskExecutor.getInstance().submit(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                try {
                    if (enable) {
                        EMClient.getInstance().pushManager().enableOfflinePush();
                    } else {
                        EMClient.getInstance().pushManager().disableOfflinePush(0, 24);
                    }
                    return true;
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }).execute(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                if (callback != null) {
                    callback.onPostExecute(result != null && result);
                }
            }

            @Override
            public void onError(Throwable t) {
                if (callback != null) {
                    callback.onPostExecute(false);
                }
            }
        });
    }

    // ---- groups ----

    /** Keeps a group read from the server in GroupCache. */
    public static void saveGroup(EMGroup group) {
        if (group == null) {
            return;
        }
        GroupCache.getInstance().addGroup(group);
    }

    /** The group from the IM server (not kept; see saveGroup). */
    public static EMGroup getGroupFromServer(String groupId) throws HyphenateException {
        return EMClient.getInstance().groupManager().getGroupFromServer(groupId);
    }

    public static EMGroup fetchGroup(String groupId) throws HyphenateException {
        return getGroupFromServer(groupId);
    }

    /** The group from the IM server; with save it is kept in GroupCache too. */
    public static EMGroup fetchGroup(String groupId, boolean save) throws HyphenateException {
        EMGroup group = getGroupFromServer(groupId);
        if (save) {
            saveGroup(group);
        }
        return group;
    }

    public static EMGroup fetchGroupFromServer(String groupId, boolean save) throws HyphenateException {
        return fetchGroup(groupId, save);
    }

    public static EMGroup refreshGroup(String groupId) throws HyphenateException {
        return getGroupFromServer(groupId);
    }

    /** Reloads the group in GroupCache from the chat SDK's local copy. */
    public static void syncGroupInfo(String groupId) {
        GroupCache.getInstance().refreshGroup(groupId);
    }

    /** The group known on this device (GroupCache, else the chat SDK), or null. */
    public static GroupWrapper getGroupInfo(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        return GroupCache.getInstance().findGroup(groupId);
    }

    public static GroupWrapper getCachedGroup(String groupId) {
        return getGroupInfo(groupId);
    }

    public static EMGroup getGroupCached(String groupId) {
        return getGroupInfo(groupId);
    }

    public static EMGroup getLocalGroup(String groupId) {
        return getGroupInfo(groupId);
    }

    /**
     * The group of the id, never null: a group not known on this device gives a wrapper of the
     * id alone (its chat id is empty).
     */
    public static GroupWrapper getGroup(String groupId) {
        GroupWrapper group = getGroupInfo(groupId);
        return group != null ? group : new GroupWrapper(groupId);
    }

    public static GroupWrapper getChat(String groupId) {
        return getGroup(groupId);
    }

    public static GroupWrapper findCourseChat(String groupId) {
        return getGroup(groupId);
    }

    public static boolean isAdmin(EMGroup group, String uid) {
        return group != null && !TextUtils.isEmpty(uid) && group.getAdminList().contains(uid);
    }

    public static boolean isGroupAdmin(EMGroup group, String uid) {
        return isAdmin(group, uid);
    }

    public static boolean isGroupOwnerOrAdmin(EMGroup group, String uid) {
        return group != null && (TextUtils.equals(group.getOwner(), uid) || isAdmin(group, uid));
    }

    public static boolean isMuted(EMGroup group, String uid) {
        return group != null && !TextUtils.isEmpty(uid) && group.getMuteList().contains(uid);
    }

    public static boolean isGroupMemberMuted(EMGroup group, String uid) {
        return isMuted(group, uid);
    }

    /** Whether only the owner (or teacher) may speak: "silent" 1 in the group's description. */
    public static boolean isSilentGroup(EMGroup group) {
        return getDescriptionInt(group, "silent", 0) == 1;
    }

    /** Whether the group's QR code is shown: "showQRCode" of the description, shown when unset. */
    public static boolean isShowQRCode(EMGroup group) {
        return getDescriptionInt(group, "showQRCode", 1) == 1;
    }

    public static boolean showQRCodeEnabled(EMGroup group) {
        return isShowQRCode(group);
    }

    /** A group that is not (or no longer) loaded on this device: no group or no owner. */
    public static boolean isInvalidGroup(EMGroup group) {
        if (group == null) {
            return true;
        }
        if (group instanceof GroupWrapper && ((GroupWrapper) group).getGroup() == null) {
            return true;
        }
        return TextUtils.isEmpty(group.getOwner());
    }

    /** A group that got no name of its own: the name is empty or the group id. */
    public static boolean isUnnamed(EMGroup group) {
        if (group == null) {
            return true;
        }
        String name = group.getGroupName();
        return TextUtils.isEmpty(name) || TextUtils.equals(name, group.getGroupId());
    }

    public static boolean isDefaultGroupName(EMGroup group) {
        return isUnnamed(group);
    }

    public static boolean isGroupNameDefault(EMGroup group) {
        return isUnnamed(group);
    }

    /** An int of the group's description when it is JSON, else defaultValue. */
    private static int getDescriptionInt(EMGroup group, String key, int defaultValue) {
        if (group == null || TextUtils.isEmpty(group.getDescription())) {
            return defaultValue;
        }
        try {
            return new JSONObject(group.getDescription()).optInt(key, defaultValue);
        } catch (JSONException e) {
            return defaultValue;
        }
    }
}
