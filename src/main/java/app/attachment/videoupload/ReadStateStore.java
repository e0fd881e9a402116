package app.attachment.videoupload;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.util.List;

/**
 * Read state of the replies to the current user: when the newest reply not read yet came in.
 */
public class ReadStateStore {

    public static ReadStateStore instance;
    public Context context;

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
            EMMessage message = EMClient.getInstance().chatManager().getMessage(msgId);
            if (message != null && message.getMsgTime() > replyTime) {
                replyTime = message.getMsgTime();
            }
        }
        return replyTime > 0 ? String.valueOf(replyTime) : null;
    }
}
