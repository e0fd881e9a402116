package app.attachment.convert;

import android.content.Context;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.NotifyFrom;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.group.cache.GroupTopicCacheDao;
import app.swipeback.AppContext;

/**
 * Process-wide keeper of the cached topic list pages (GroupTopicCacheDao) and of the listeners
 * that follow changes of the user's groups.
 */
public class TopicCacheManager {

    public static TopicCacheManager instance = null;

    public List<GroupListener> observers = new CopyOnWriteArrayList<>();

    public static TopicCacheManager getInstance() {
        if (instance == null) {
            synchronized (TopicCacheManager.class) {
                if (instance == null) {
                    instance = new TopicCacheManager();
                }
            }
        }
        return instance;
    }

    public void registerObserver(GroupListener observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterObserver(GroupListener observer) {
        observers.remove(observer);
    }

    /**
     * Drops every cached topic list page, so the lists load again from the server.
     */
    public void clear() {
        Context context = AppContext.getContext();
        if (context != null) {
            GroupTopicCacheDao.getInstance(context).clearAll();
        }
    }

    public void clearCache() {
        clear();
    }

    /**
     * Drops the cached pages and tells the listeners to refresh their groups.
     */
    public void invalidate() {
        clear();
        for (GroupListener observer : observers) {
            observer.onRefresh();
        }
    }

    /**
     * The user joined the group.
     */
    public void insertGroup(Group group) {
        for (GroupListener observer : observers) {
            observer.onGroupStatusChanged(group, true);
        }
    }

    /**
     * The group's data changed.
     */
    public void updateGroup(Group group) {
        for (GroupListener observer : observers) {
            observer.onGroupChanged(group);
        }
    }

    public void notifyGroupChanged(Group group, NotifyFrom from) {
        for (GroupListener observer : observers) {
            observer.onGroupNotified(group, from);
        }
    }
}
