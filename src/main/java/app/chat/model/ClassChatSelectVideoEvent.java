package app.chat.model;

import android.net.Uri;

/**
 * Posted when a video was picked to be sent in the class chat chatId.
 */
public class ClassChatSelectVideoEvent {
    public String chatId;
    public Uri uri;

    public ClassChatSelectVideoEvent(String chatId, Uri uri) {
        this.chatId = chatId;
        this.uri = uri;
    }

    public String getChatId() {
        return chatId;
    }

    public Uri getUri() {
        return uri;
    }
}
