// Stand-in for the Hyphenate IM SDK (com.hyphenate.chat.EMChatManager): conversations and messages
// kept in memory. Nothing is sent out: a sent message is stored in its conversation and fails with
// "not logged in" through its status callback.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.EMErrorCodes;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

    private final Map<String, EMConversation> conversations = new LinkedHashMap<>();
    private final Map<String, EMMessage> keptMessages = new HashMap<>();
    private final List<EMMessageListener> messageListeners = new CopyOnWriteArrayList<>();

    EMChatManager() {
    }

    /** Keeps a message that is in no conversation, so it can be found by its id. */
    synchronized void keep(EMMessage message) {
        if (getMessage(message.getMsgId()) == null) {
            keptMessages.put(message.getMsgId(), message);
        }
    }

    public synchronized EMConversation getConversation(String id) {
        return conversations.get(id);
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type) {
        return getConversation(id, type, false);
    }

    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type,
                                                       boolean createIfNotExists) {
        EMConversation conversation = conversations.get(id);
        if (conversation == null && createIfNotExists && id != null) {
            conversation = new EMConversation(id, type);
            conversations.put(id, conversation);
        }
        return conversation;
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<>(conversations);
    }

    public void loadAllConversations() {
    }

    public synchronized boolean deleteConversation(String username, boolean deleteMessages) {
        return conversations.remove(username) != null;
    }

    public synchronized EMMessage getMessage(String messageId) {
        for (EMConversation conversation : conversations.values()) {
            EMMessage message = conversation.getMessage(messageId, false);
            if (message != null) {
                return message;
            }
        }
        return keptMessages.get(messageId);
    }

    private EMConversation conversationOf(EMMessage message) {
        return getConversation(message.conversationId(),
                EMConversation.msgType2ConversationType(message.getMsgId(), message.getChatType()), true);
    }

    public void sendMessage(EMMessage message) {
        EMConversation conversation = conversationOf(message);
        if (conversation != null) {
            conversation.addMessage(message);
        }
        message.setStatus(EMMessage.Status.FAIL);
        EMCallBack callback = message.messageStatusCallback;
        if (callback != null) {
            callback.onError(EMErrorCodes.USER_NOT_LOGIN, "not logged in to the IM server");
        }
    }

    /** Stores a changed message in its conversation. */
    public boolean updateMessage(EMMessage message) {
        EMConversation conversation = conversationOf(message);
        return conversation != null && conversation.updateMessage(message);
    }

    public void ackMessageRead(String to, String messageId) throws HyphenateException {
        EMMessage message = getMessage(messageId);
        if (message != null) {
            message.setUnread(false);
        }
    }

    public void setVoiceMessageListened(EMMessage message) {
        message.setListened(true);
    }

    /** History lives on the IM server, which is not reachable: the fetch fails. */
    public EMCursorResult<EMMessage> fetchHistoryMessages(String conversationId, EMConversation.EMConversationType type,
                                                          int pageSize, String startMsgId) throws HyphenateException {
        throw new HyphenateException(EMErrorCodes.USER_NOT_LOGIN, "not logged in to the IM server");
    }

    /** Attachments live on the IM server, which is not reachable: the download fails. */
    public void downloadAttachment(EMMessage message) {
        message.setStatus(EMMessage.Status.FAIL);
        if (message.messageStatusCallback != null) {
            message.messageStatusCallback.onError(EMErrorCodes.USER_NOT_LOGIN, "not logged in to the IM server");
        }
    }

    public List<EMMessage> searchMsgFromDB(String keywords, long timeStamp, int maxCount, String from,
                                           EMConversation.EMSearchDirection direction) {
        List<EMMessage> found = new ArrayList<>();
        for (EMConversation conversation : getAllConversations().values()) {
            found.addAll(conversation.searchMsgFromDB(keywords, timeStamp, maxCount, from, direction));
        }
        Collections.sort(found, new Comparator<EMMessage>() {
            @Override
            public int compare(EMMessage a, EMMessage b) {
                return Long.compare(a.getMsgTime(), b.getMsgTime());
            }
        });
        if (found.size() <= maxCount) {
            return found;
        }
        boolean up = direction == EMConversation.EMSearchDirection.UP;
        return up ? found.subList(found.size() - maxCount, found.size()) : found.subList(0, maxCount);
    }

    public void addMessageListener(EMMessageListener listener) {
        messageListeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        messageListeners.remove(listener);
    }
}
