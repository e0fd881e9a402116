package app.chat.util;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import com.elnoren.mobile.chat.ConversationInfo;

import chat.model.ConversationWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Reads the conversations the chat SDK holds, newest last message first.
 */
public class ConversationLoader {

    /**
     * The main conversation list as last loaded, so a messages tab built again shows it at once.
     */
    public static List<ConversationInfo> cachedConversations;

    /**
     * Every conversation that has at least one message, wrapped, sorted by the time of its last
     * message (newest first). Empty conversations are left out.
     */
    public static List<ConversationWrapper> loadConversations() {
        Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
        List<ConversationWrapper> list = new ArrayList<>();
        synchronized (conversations) {
            for (EMConversation conversation : conversations.values()) {
                if (conversation.getAllMessages().size() != 0) {
                    list.add(new ConversationWrapper(conversation));
                }
            }
        }
        Collections.sort(list, new Comparator<ConversationWrapper>() {
            @Override
            public int compare(ConversationWrapper c1, ConversationWrapper c2) {
                return Long.compare(lastTime(c2), lastTime(c1));
            }
        });
        return list;
    }

    private static long lastTime(ConversationWrapper wrapper) {
        EMMessage last = wrapper.getLastMessage();
        return last != null ? last.getMsgTime() : 0L;
    }
}
