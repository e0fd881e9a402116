package app.favorite;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.study.account.AccountManager;
import com.gartetor.document.RssFavoriteInfo;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.imaging.GsonProvider;
import app.swipeback.AppContext;

/**
 * The articles a user marked as favorites, kept on the device per user (uid), newest first.
 */
public class FavoriteStore {

    private static final String PREFS_NAME = "rss_favorites";
    private static final Map<String, FavoriteStore> instances = new HashMap<>();

    private final SharedPreferences prefs;
    private final String uid;

    private FavoriteStore(Context context, String uid) {
        this.prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.uid = uid == null ? "" : uid;
    }

    public static synchronized FavoriteStore getInstance(Context context, String uid) {
        String key = uid == null ? "" : uid;
        FavoriteStore store = instances.get(key);
        if (store == null) {
            store = new FavoriteStore(context, key);
            instances.put(key, store);
        }
        return store;
    }

    /**
     * The store of the current user.
     */
    public static FavoriteStore getInstance() {
        return getInstance(AppContext.getContext(), AccountManager.getInstance().getCurrentAccount().getUid());
    }

    private String key() {
        return "favorites_" + uid;
    }

    /**
     * The user's favorites, newest first.
     */
    public synchronized List<RssFavoriteInfo> getFavorites() {
        String json = prefs.getString(key(), null);
        List<RssFavoriteInfo> list = null;
        if (json != null) {
            list = GsonProvider.getGson().fromJson(json, new TypeToken<List<RssFavoriteInfo>>() {
            }.getType());
        }
        return list == null ? new ArrayList<RssFavoriteInfo>() : list;
    }

    private synchronized void save(List<RssFavoriteInfo> list) {
        prefs.edit().putString(key(), GsonProvider.getGson().toJson(list)).apply();
    }

    public synchronized boolean isFavorite(String newsId) {
        if (newsId == null) {
            return false;
        }
        for (RssFavoriteInfo info : getFavorites()) {
            if (newsId.equals(info.getNewsId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the article at the top; an article already kept is moved there. Returns false for an
     * article without id.
     */
    public synchronized boolean addFavorite(RssFavoriteInfo info) {
        if (info == null || info.getNewsId() == null) {
            return false;
        }
        List<RssFavoriteInfo> list = getFavorites();
        removeFrom(list, info.getNewsId());
        info.setInsertTime(System.currentTimeMillis());
        list.add(0, info);
        save(list);
        return true;
    }

    public synchronized boolean removeFavorite(RssFavoriteInfo info) {
        if (info == null || info.getNewsId() == null) {
            return false;
        }
        List<RssFavoriteInfo> list = getFavorites();
        boolean removed = removeFrom(list, info.getNewsId());
        if (removed) {
            save(list);
        }
        return removed;
    }

    private static boolean removeFrom(List<RssFavoriteInfo> list, String newsId) {
        boolean removed = false;
        for (int i = list.size() - 1; i >= 0; i--) {
            if (newsId.equals(list.get(i).getNewsId())) {
                list.remove(i);
                removed = true;
            }
        }
        return removed;
    }
}
