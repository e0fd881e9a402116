package app.attachment.videoupload;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elnoren.mobile.chat.ConversationInfo;

import app.datalist.BaseManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the pin (top) value of each conversation: a value of 0 or more is stored by conversation
 * id; a higher value sorts higher in the list. Conversations with no stored value are not pinned.
 */
public class ConversationOrderStore extends BaseManager {
    private static final String PREFS_NAME = "conversation_top";

    public static ConversationOrderStore instance;
    public SharedPreferences prefs;
    /**
     * The stored values, read once and kept until clear.
     */
    private Map<String, Integer> topMap;

    public ConversationOrderStore(Context context) {
        super(context);
        prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized ConversationOrderStore getInstance(Context context) {
        if (instance == null) {
            instance = new ConversationOrderStore(context.getApplicationContext());
        }
        return instance;
    }

    private synchronized Map<String, Integer> topMap() {
        if (topMap == null) {
            topMap = new HashMap<>();
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                if (entry.getValue() instanceof Integer) {
                    topMap.put(entry.getKey(), (Integer) entry.getValue());
                }
            }
        }
        return topMap;
    }

    public synchronized void save(ConversationInfo conversationInfo) {
        if (conversationInfo == null || TextUtils.isEmpty(conversationInfo.getId())) {
            return;
        }
        topMap().put(conversationInfo.getId(), conversationInfo.getTop());
        prefs.edit().putInt(conversationInfo.getId(), conversationInfo.getTop()).apply();
    }

    public synchronized void remove(ConversationInfo conversationInfo) {
        if (conversationInfo == null || TextUtils.isEmpty(conversationInfo.getId())) {
            return;
        }
        topMap().remove(conversationInfo.getId());
        prefs.edit().remove(conversationInfo.getId()).apply();
    }

    /**
     * Stores the given conversations as pinned in the list's order: the first gets the highest
     * value, the last 1. Pins of conversations not in the list are dropped.
     */
    public synchronized void saveOrder(List<ConversationInfo> conversations) {
        topMap().clear();
        SharedPreferences.Editor editor = prefs.edit().clear();
        int size = conversations.size();
        for (int i = 0; i < size; i++) {
            ConversationInfo conversationInfo = conversations.get(i);
            conversationInfo.setTop(size - i);
            topMap.put(conversationInfo.getId(), conversationInfo.getTop());
            editor.putInt(conversationInfo.getId(), conversationInfo.getTop());
        }
        editor.apply();
    }

    /**
     * The highest stored top value, 0 when nothing is pinned.
     */
    public synchronized int getMaxTop() {
        int max = 0;
        for (Integer top : topMap().values()) {
            max = Math.max(max, top);
        }
        return max;
    }

    /**
     * Sets the stored top value on each conversation that has one; the others keep theirs.
     */
    public synchronized void loadTopInfo(List<ConversationInfo> conversations) {
        if (conversations == null) {
            return;
        }
        Map<String, Integer> map = topMap();
        for (ConversationInfo conversationInfo : conversations) {
            Integer top = map.get(conversationInfo.getId());
            if (top != null) {
                conversationInfo.setTop(top);
            }
        }
    }

    /**
     * Forgets the values read, so the next use reads them again (after an account change).
     */
    public synchronized void clear() {
        topMap = null;
    }
}
