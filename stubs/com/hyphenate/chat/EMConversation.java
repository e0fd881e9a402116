// Stand-in for the Hyphenate IM SDK (com.hyphenate.chat.EMConversation): the messages of one chat,
// kept in memory in time order (the SDK keeps them in its local database).
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EMConversation {

    public enum EMConversationType {
        Chat, GroupChat, ChatRoom, DiscussionGroup, HelpDesk
    }

    public enum EMSearchDirection {
        UP, DOWN
    }

    private final String id;
    private final EMConversationType type;
    private final List<EMMessage> messages = new ArrayList<>();
    private String extField = "";

    EMConversation(String id, EMConversationType type) {
        this.id = id;
        this.type = type;
    }

    public static EMConversationType msgType2ConversationType(String msgId, EMMessage.ChatType chatType) {
        if (chatType == EMMessage.ChatType.GroupChat) {
            return EMConversationType.GroupChat;
        } else if (chatType == EMMessage.ChatType.ChatRoom) {
            return EMConversationType.ChatRoom;
        }
        return EMConversationType.Chat;
    }

    public String conversationId() {
        return id;
    }

    public EMConversationType getType() {
        return type;
    }

    public boolean isGroup() {
        return type == EMConversationType.GroupChat || type == EMConversationType.ChatRoom;
    }

    public String getExtField() {
        return extField;
    }

    public void setExtField(String extField) {
        this.extField = extField;
    }

    /** Adds a message in time order, replacing a message with the same id. */
    synchronized void addMessage(EMMessage message) {
        removeMessage(message.getMsgId());
        int i = messages.size();
        while (i > 0 && messages.get(i - 1).getMsgTime() > message.getMsgTime()) {
            i--;
        }
        messages.add(i, message);
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized int getAllMsgCount() {
        return messages.size();
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized EMMessage getMessage(String messageId, boolean markAsRead) {
        for (EMMessage message : messages) {
            if (message.getMsgId().equals(messageId)) {
                if (markAsRead) {
                    message.setUnread(false);
                }
                return message;
            }
        }
        return null;
    }

    public synchronized int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : messages) {
            if (message.isUnread() && message.direct() == EMMessage.Direct.RECEIVE) {
                count++;
            }
        }
        return count;
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage message : messages) {
            message.setUnread(false);
        }
    }

    public synchronized void removeMessage(String messageId) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getMsgId().equals(messageId)) {
                messages.remove(i);
                return;
            }
        }
    }

    public void insertMessage(EMMessage message) {
        addMessage(message);
    }

    public boolean updateMessage(EMMessage message) {
        addMessage(message);
        return true;
    }

    /** Up to pageSize messages just older than startMsgId (the newest ones when it is null or empty). */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        int end = messages.size();
        if (startMsgId != null && !startMsgId.isEmpty()) {
            end = 0;
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).getMsgId().equals(startMsgId)) {
                    end = i;
                    break;
                }
            }
        }
        return new ArrayList<>(messages.subList(Math.max(0, end - pageSize), end));
    }

    public List<EMMessage> searchMsgFromDB(long timeStamp, int maxCount, EMSearchDirection direction) {
        return search(null, null, timeStamp, maxCount, null, direction);
    }

    public List<EMMessage> searchMsgFromDB(String keywords, long timeStamp, int maxCount, String from,
                                           EMSearchDirection direction) {
        return search(null, keywords, timeStamp, maxCount, from, direction);
    }

    public List<EMMessage> searchMsgFromDB(EMMessage.Type type, long timeStamp, int maxCount, String from,
                                           EMSearchDirection direction) {
        return search(type, null, timeStamp, maxCount, from, direction);
    }

    /**
     * Messages from timeStamp on, older ones for UP and newer ones for DOWN (a timeStamp of -1 or 0
     * starts at the newest for UP), nearest first in the search but returned in time order.
     */
    synchronized List<EMMessage> search(EMMessage.Type type, String keywords, long timeStamp, int maxCount,
                                        String from, EMSearchDirection direction) {
        List<EMMessage> found = new ArrayList<>();
        boolean up = direction == EMSearchDirection.UP;
        for (int k = 0; k < messages.size() && found.size() < maxCount; k++) {
            EMMessage message = messages.get(up ? messages.size() - 1 - k : k);
            long time = message.getMsgTime();
            if (up ? (timeStamp > 0 && time > timeStamp) : time < timeStamp) {
                continue;
            }
            if (type != null && message.getType() != type) {
                continue;
            }
            if (from != null && !from.equals(message.getFrom())) {
                continue;
            }
            if (keywords != null && !keywords.isEmpty() && !text(message).contains(keywords)) {
                continue;
            }
            found.add(message);
        }
        if (up) {
            Collections.reverse(found);
        }
        return found;
    }

    /** The searchable text of a message: a text body's words, else its attributes. */
    private static String text(EMMessage message) {
        if (message.getBody() instanceof EMTextMessageBody) {
            return ((EMTextMessageBody) message.getBody()).getMessage();
        }
        return message.ext().toString();
    }
}
