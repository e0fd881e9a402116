package app.group.cache;

import android.content.Context;

import com.elnoren.mobile.group.bean.GroupInTopicCache;

/**
 * Cache of a group's sticky ("top") topics. The entries live in the topic list cache table under
 * their own folder key, so they never mix with the cached pages of the ordinary list.
 */
public class TopInTopicDao {

    public static final String TOP_FOLDER = "topInTopic";

    private static TopInTopicDao instance;

    private final GroupTopicCacheDao cacheDao;

    private TopInTopicDao(Context context) {
        cacheDao = GroupTopicCacheDao.getInstance(context);
    }

    public static synchronized TopInTopicDao getInstance(Context context) {
        if (instance == null) {
            instance = new TopInTopicDao(context.getApplicationContext());
        }
        return instance;
    }

    public GroupInTopicCache getCache(String puids, String groupId) {
        return cacheDao.findCacheWithFolder(puids, groupId, "1", TOP_FOLDER);
    }

    public void saveCache(String groupType, String groupId, int page, String puids, String cacheContent) {
        cacheDao.saveCacheWithFolder(groupType, groupId, page, puids, cacheContent, TOP_FOLDER);
    }
}
