package app.platform.mobile.note.dao;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Local cache of dynamic-list answers (JSON text). An entry is found by its list id and list key;
 * the page and page type it was saved with are kept beside it.
 */
public class DynamicCache {

    private static final String PREFS_NAME = "dynamic_cache";

    private static DynamicCache instance;

    private final SharedPreferences prefs;

    private DynamicCache(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized DynamicCache getInstance(Context context) {
        if (instance == null) {
            instance = new DynamicCache(context.getApplicationContext());
        }
        return instance;
    }

    private static String key(int id, String listKey) {
        return id + "_" + listKey;
    }

    public void put(int id, String listKey, int pageNum, String pageType, String result) {
        String key = key(id, listKey);
        prefs.edit()
                .putString(key, result)
                .putInt(key + "_page", pageNum)
                .putString(key + "_type", pageType)
                .apply();
    }

    /**
     * The cached text of the list, or null when nothing is cached for it.
     */
    public String get(int id, String listKey, String keywords, int pageType) {
        return prefs.getString(key(id, listKey), null);
    }

    public void delete(int id, String listKey, String keywords, int pageType) {
        String key = key(id, listKey);
        prefs.edit()
                .remove(key)
                .remove(key + "_page")
                .remove(key + "_type")
                .apply();
    }
}
