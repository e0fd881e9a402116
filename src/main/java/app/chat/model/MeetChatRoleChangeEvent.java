package app.chat.model;

import com.elnoren.mobile.conferencesw.bean.MeetRole;

/**
 * Posted when the user's role in the meeting of the chat chatId changed.
 */
public class MeetChatRoleChangeEvent {
    public String chatId;
    public MeetRole role;

    public MeetChatRoleChangeEvent(String chatId, MeetRole role) {
        this.chatId = chatId;
        this.role = role;
    }

    public String getChatId() {
        return chatId;
    }

    public MeetRole getRole() {
        return role;
    }

    @Override
    public String toString() {
        return "MeetChatRoleChangeEvent{chatId=" + chatId + ", role=" + role + '}';
    }
}
