package app.chat.model;

/**
 * Posted when a chat command turns student feedback of an activity on or off: the chat, the
 * activity id and the feedback value (1 means on).
 */
public class StuFeedbackEvent {
    public String chatId;
    public String activeId;
    public int feedback;

    public StuFeedbackEvent(String chatId, String activeId, int feedback) {
        this.chatId = chatId;
        this.activeId = activeId;
        this.feedback = feedback;
    }

    public String getChatId() {
        return chatId;
    }

    public String getActiveId() {
        return activeId;
    }

    public int getFeedback() {
        return feedback;
    }
}
