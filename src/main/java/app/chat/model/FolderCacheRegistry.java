/*
 * Keeps a flat list of folder caches and searches them, including folders nested inside them, for
 * a folder id.
 */
package app.chat.model;

import android.text.TextUtils;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 目录的缓存注册模型
 *
 */

public class FolderCacheRegistry {

    public List<ConversationFolderManager.FolderCache> folderCaches = new ArrayList<>();

    public void addCache(ConversationFolderManager.FolderCache cache) {
        folderCaches.add(cache);
    }

    /**
     * Searches each registered cache depth-first, in the order added, and returns the first match;
     * an empty or null id returns null. Example: root A holds folder B, which holds C; looking up
     * C checks A, then B, then finds C.
     */
    public ConversationFolderManager.FolderCache findFolderCacheById(String folderId) {
        if (TextUtils.isEmpty(folderId)) {
            return null;
        }
        for (int i = 0; i < folderCaches.size(); i++) {
            ConversationFolderManager.FolderCache tmp = folderCaches.get(i);
            ConversationFolderManager.FolderCache folderCache = findInFolderCache(tmp, folderId);
            if (folderCache != null) {
                return folderCache;
            }
        }
        return null;
    }

    /**
     * Matches this cache's own folder first, then recurses only into type 21 entries. Their tag
     * object must be a FolderCache or the cast throws; a null tag ends that branch with null.
     */
    public ConversationFolderManager.FolderCache findInFolderCache(ConversationFolderManager.FolderCache cache, String folderId) {
        if (cache == null || TextUtils.isEmpty(folderId)) {
            return null;
        }
        if (folderId.equals(cache.folder.getId())) {
            return cache;
        }
        if (cache.conversionInfoList != null) {
            for (ConversationInfo info : cache.conversionInfoList) {
                // type 21: the entry is a nested folder
                if (info.getType() == 21) {
                    ConversationFolderManager.FolderCache tmp = findInFolderCache((ConversationFolderManager.FolderCache) info.getTagObj(), folderId);
                    if (tmp != null) {
                        return tmp;
                    }
                }
            }
        }
        return null;
    }
}
