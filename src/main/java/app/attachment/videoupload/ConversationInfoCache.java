/*
 * Holds conversation objects in memory, keyed by conversation id, in a lazily created singleton.
 */
package app.attachment.videoupload;

import android.text.TextUtils;

import com.elnoren.mobile.chat.ConversationInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @ClassName ConversationInfoCache
 * @Description 会话缓存
 */
public class ConversationInfoCache {

    private static ConversationInfoCache instance;


    /**
     * ConcurrentHashMap, so puts and gets from different threads need no outside locking. A later
     * put with the same id replaces the earlier object.
     */
    private Map</*cid*/String, ConversationInfo> cache = new ConcurrentHashMap<>();

    public static ConversationInfoCache getInstance() {
        if (null == instance) {
            instance = new ConversationInfoCache();
        }
        return instance;
    }

    /**
     * Null objects and objects with an empty id are dropped silently.
     */
    public void putConversation(ConversationInfo conversationInfo) {
        if (null == conversationInfo
                || TextUtils.isEmpty(conversationInfo.getId())) {
            return;
        }
        cache.put(conversationInfo.getId(), conversationInfo);
    }

    public ConversationInfo getConversation(String conversationId) {
        if (TextUtils.isEmpty(conversationId)) return null;
        // Returns the stored object itself, after resetting its mention, reply, do-not-disturb,
        // group, tag and unread fields (unread becomes 0, show number becomes 1). The caller gets
        // a blank-state object, and these resets also change the cached entry.
        ConversationInfo conversationInfo = cache.get(conversationId);
        if (conversationInfo != null) {
            conversationInfo.setAtMe(false);
            conversationInfo.setReplyMe(false);
            conversationInfo.setNoDisturbing(false);
            conversationInfo.setMyGroup(false);
            conversationInfo.setTag(null);
            conversationInfo.setTagObj(null);
            conversationInfo.setTagObj2(null);
            conversationInfo.setUnReadCount(0);
            conversationInfo.setShowNum(1);
        }
        return conversationInfo;
    }
}
