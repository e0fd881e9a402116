package app.study.mobile.chat.manager;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

/**
 * Keeps the messages stored on this device in step with changes made elsewhere.
 */
public class MessageSyncManager {
    private static MessageSyncManager instance;
    private final Context context;

    public MessageSyncManager(Context context) {
        this.context = context;
    }

    public static synchronized MessageSyncManager getInstance(Context context) {
        if (instance == null) {
            instance = new MessageSyncManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Drops a recalled message from the stored conversation it belongs to.
     */
    public void remove(EMMessage message) {
        if (message == null) {
            return;
        }
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(message.conversationId());
        if (conversation != null) {
            conversation.removeMessage(message.getMsgId());
        }
    }
}
