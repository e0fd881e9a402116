/*
 * Lazily creates one shared LRU cache that maps string keys to voice-to-text results. Its limits,
 * 3000 and 2500, are passed straight to LruCache2.
 */
package app.chat.util;

import com.elnoren.mobile.chat.bean.VoiceToTextCacheBean;

import app.list.LruCache2;

public class VoiceToTextCache extends LruCache2<String, VoiceToTextCacheBean> {

    public static VoiceToTextCache instance;

    public VoiceToTextCache(int maxSize, int maxCount) {
        super(maxSize, maxCount);
    }

    public static VoiceToTextCache getInstance() {
        if (instance == null) {
            instance = new VoiceToTextCache(3000, 2500);
        }
        return instance;
    }
}
