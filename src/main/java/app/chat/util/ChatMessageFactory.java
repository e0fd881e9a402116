package app.chat.util;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

/**
 * Makes the empty local group messages that keep a conversation in the list (a new group, a
 * cleared history, a message that is not shown). Such a message has no text and carries the
 * PLACEHOLDER attribute, so the list shows no preview for it.
 */
public class ChatMessageFactory {

    public static final String PLACEHOLDER = "chat_placeholder";

    /**
     * A new empty group-chat message marked as a placeholder; the caller sets from, to and time.
     */
    public static EMMessage create() {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody(""));
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setAttribute(PLACEHOLDER, true);
        message.setMsgTime(System.currentTimeMillis());
        return message;
    }

    public static EMMessage createMessage() {
        return create();
    }

    /**
     * True for a placeholder made here.
     */
    public static boolean isValid(EMMessage message) {
        return message != null && message.getBooleanAttribute(PLACEHOLDER, false);
    }
}
