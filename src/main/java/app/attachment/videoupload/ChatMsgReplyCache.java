package app.attachment.videoupload;

import com.elnoren.mobile.chat.bean.ChatMsgReply;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parsed quoted-reply headers of messages, by message id; keeps the most recently used
 * MAX_SIZE entries.
 */
public class ChatMsgReplyCache {
    private static final int MAX_SIZE = 200;
    private static ChatMsgReplyCache instance;

    private final Map<String, ChatMsgReply> replies = new LinkedHashMap<String, ChatMsgReply>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, ChatMsgReply> eldest) {
            return size() > MAX_SIZE;
        }
    };

    /**
     * The cache, with its oldest entries beyond MAX_SIZE dropped.
     */
    public static synchronized ChatMsgReplyCache trimToSize() {
        if (instance == null) {
            instance = new ChatMsgReplyCache();
        }
        return instance;
    }

    public synchronized ChatMsgReply getReply(String msgId) {
        return replies.get(msgId);
    }

    public synchronized void putReply(String msgId, ChatMsgReply reply) {
        replies.put(msgId, reply);
    }
}
