package chat.model;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

/**
 * A conversation of the chat SDK as the conversation list uses it.
 */
public class ConversationWrapper {

    public EMConversation conversation;

    public ConversationWrapper(EMConversation conversation) {
        this.conversation = conversation;
    }

    public ConversationWrapper(ConversationWrapper wrapper) {
        this.conversation = wrapper.getConversation();
    }

    public EMConversation getConversation() {
        return conversation;
    }

    public String conversationId() {
        return conversation.conversationId();
    }

    /** The group id of a group conversation, else null. */
    public String getGroupId() {
        return conversation.isGroup() ? conversation.conversationId() : null;
    }

    public boolean isGroup() {
        return conversation.isGroup();
    }

    public String getExtField() {
        return conversation.getExtField();
    }

    public void setExtField(String extField) {
        conversation.setExtField(extField);
    }

    public EMMessage getLastMessage() {
        return conversation.getLastMessage();
    }

    public EMMessage getLastEMMessage() {
        return getLastMessage();
    }

    public int getUnreadMsgCount() {
        return conversation.getUnreadMsgCount();
    }

    public void markAllMessagesAsRead() {
        conversation.markAllMessagesAsRead();
    }
}
