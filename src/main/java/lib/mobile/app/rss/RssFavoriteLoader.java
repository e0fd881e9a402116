package lib.mobile.app.rss;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.mobile.rss.RssChannelItemInfo;
import com.gartetor.document.RssFavoriteInfo;

import java.util.List;

import app.async.AsyncCallback;
import app.favorite.FavoriteStore;
import app.mobile.main.channel.ChannelListResult;

/**
 * Lists one page of the user's favorite articles: each article is handed to the callback as a
 * progress update, and the result tells the page and how many pages and articles there are.
 */
public class RssFavoriteLoader extends AsyncTask<String, RssChannelItemInfo, ChannelListResult> {

    public static final int PAGE_SIZE = 20;

    private final Context context;
    private FavoriteStore store;
    private AsyncCallback callback;
    private int page = 1;

    public RssFavoriteLoader(Context context) {
        this.context = context;
    }

    public void setStore(FavoriteStore store) {
        this.store = store;
    }

    public void setCallback(AsyncCallback callback) {
        this.callback = callback;
    }

    /**
     * The 1-based page to list.
     */
    public void setPage(int page) {
        this.page = page;
    }

    public void start(String... params) {
        execute(params);
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    @Override
    protected ChannelListResult doInBackground(String... params) {
        if (store == null) {
            store = FavoriteStore.getInstance();
        }
        List<RssFavoriteInfo> favorites = store.getFavorites();
        ChannelListResult result = new ChannelListResult();
        result.setPage(page);
        result.setTotalCount(favorites.size());
        result.setPageCount((favorites.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        int from = Math.max(page - 1, 0) * PAGE_SIZE;
        int to = Math.min(from + PAGE_SIZE, favorites.size());
        for (int i = from; i < to && !isCancelled(); i++) {
            RssFavoriteInfo favorite = favorites.get(i);
            RssChannelItemInfo item = new RssChannelItemInfo();
            item.setId(favorite.getNewsId());
            item.setTitle(favorite.getTitle());
            item.setLink(favorite.getDetailUrl());
            item.setResourceType(favorite.getResourceType());
            publishProgress(item);
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(RssChannelItemInfo... items) {
        if (callback != null) {
            for (RssChannelItemInfo item : items) {
                callback.onUpdateProgress(item);
            }
        }
    }

    @Override
    protected void onPostExecute(ChannelListResult result) {
        if (callback != null) {
            callback.onPostExecute(result);
        }
    }
}
