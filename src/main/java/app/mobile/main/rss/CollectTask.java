package app.mobile.main.rss;

import android.os.AsyncTask;

import com.elnoren.mobile.rss.RssNewsDetailInfo;
import com.gartetor.document.RssFavoriteInfo;

import app.async.AsyncCallback;
import app.favorite.FavoriteStore;

/**
 * Adds an article to the user's favorites, or removes it (collect false). The result is true
 * when the favorites changed.
 */
public class CollectTask extends AsyncTask<RssNewsDetailInfo, Object, Boolean> {

    private final FavoriteStore favoriteStore;
    private final boolean collect;
    private AsyncCallback callback;

    public CollectTask(FavoriteStore favoriteStore, boolean collect) {
        this.favoriteStore = favoriteStore;
        this.collect = collect;
    }

    public void setCallback(AsyncCallback callback) {
        this.callback = callback;
    }

    /**
     * The favorite record of an article.
     */
    public static RssFavoriteInfo toFavorite(RssNewsDetailInfo detail) {
        RssFavoriteInfo info = new RssFavoriteInfo();
        info.setNewsId(detail.getId());
        info.setTitle(detail.getTitle());
        info.setDetailUrl(detail.getLink());
        info.setResourceType(detail.getResourceType());
        return info;
    }

    @Override
    protected Boolean doInBackground(RssNewsDetailInfo... details) {
        RssNewsDetailInfo detail = details[0];
        if (detail == null || favoriteStore == null) {
            return false;
        }
        RssFavoriteInfo info = toFavorite(detail);
        return collect ? favoriteStore.addFavorite(info) : favoriteStore.removeFavorite(info);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (callback != null) {
            callback.onPostExecute(result);
        }
    }
}
