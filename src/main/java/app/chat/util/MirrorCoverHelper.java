package app.chat.util;

import com.hyphenate.chat.EMMessage;

/**
 * Tells the placeholder ("init_message") that starts a conversation apart from real messages.
 */
public class MirrorCoverHelper {

    /**
     * Whether the message is the conversation's initial placeholder, marked by the
     * "init_message" attribute; such a message is not a real chat record.
     */
    public static boolean isCoverMessage(EMMessage message) {
        if (message == null) {
            return false;
        }
        return message.getBooleanAttribute("init_message", false);
    }
}
