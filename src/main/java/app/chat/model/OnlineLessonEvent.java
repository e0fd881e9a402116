package app.chat.model;

/**
 * Posted when the chat chatId is shown as an online lesson.
 */
public class OnlineLessonEvent {
    public String chatId;

    public OnlineLessonEvent(String chatId) {
        this.chatId = chatId;
    }

    public String getChatId() {
        return chatId;
    }
}
