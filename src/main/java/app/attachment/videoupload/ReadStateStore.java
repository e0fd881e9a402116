package app.attachment.videoupload;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Read state of the replies to the current user: when the newest reply not read yet came in.
 */
public class ReadStateStore {

    public static ReadStateStore instance;
    public Context context;
    /** Ids of recalled replies; they no longer count as unread replies. */
    public final Set<String> clearedIds = new HashSet<>();

    public ReadStateStore(Context context) {
        this.context = context;
    }

    public static synchronized ReadStateStore getInstance(Context context) {
        if (instance == null) {
            instance = new ReadStateStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Time (ms, as text) of the newest unread message of the conversation that replies to the
     * current user, null when there is none.
     */
    public String getReplyTime(String conversationId) {
        List<String> replyIds = ChatManager.getInstance(context).getReplyMessageIds(conversationId);
        long replyTime = 0;
        for (String msgId : replyIds) {
            if (clearedIds.contains(msgId)) {
                continue;
            }
            EMMessage message = EMClient.getInstance().chatManager().getMessage(msgId);
            if (message != null && message.getMsgTime() > replyTime) {
                replyTime = message.getMsgTime();
            }
        }
        return replyTime > 0 ? String.valueOf(replyTime) : null;
    }

    /**
     * Drops the (recalled) message msgId from the unread replies of the conversation.
     */
    public void clearMessage(String conversationId, String msgId) {
        if (msgId != null) {
            clearedIds.add(msgId);
        }
    }
}
