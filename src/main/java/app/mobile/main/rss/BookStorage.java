package app.mobile.main.rss;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.elnoren.mobile.rss.RssChannelItemInfo;
import com.elnoren.mobile.rss.RssNewsDetailInfo;
import com.gartetor.loader.support.DataLoader;

import org.json.JSONObject;

import app.api.ApiUrls;
import app.favorite.FavoriteStore;
import app.mobile.main.rss.data.SubscriptionStore;
import app.task.AsyncCallback;

/**
 * Loads one article of a channel for the reader: from the channel's kept articles when it may,
 * else from the server (and keeps it then). The result is marked whether the user keeps it as a
 * favorite; null when it could not be loaded.
 */
public class BookStorage extends AsyncTask<RssChannelItemInfo, Object, RssNewsDetailInfo> {

    private final Context context;
    private SubscriptionStore subscriptionStore;
    private FavoriteStore favoriteStore;
    private AsyncCallback callback;
    private boolean useCache = true;

    public BookStorage(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public void setSubscriptionStore(SubscriptionStore subscriptionStore) {
        this.subscriptionStore = subscriptionStore;
    }

    public void setFavoriteStore(FavoriteStore favoriteStore) {
        this.favoriteStore = favoriteStore;
    }

    public void setCallback(AsyncCallback callback) {
        this.callback = callback;
    }

    /**
     * With false the article is always fetched again.
     */
    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    @Override
    protected RssNewsDetailInfo doInBackground(RssChannelItemInfo... items) {
        RssChannelItemInfo item = items[0];
        if (item == null || item.getId() == null) {
            return null;
        }
        RssNewsDetailInfo detail = null;
        if (useCache && subscriptionStore != null) {
            detail = subscriptionStore.getArticle(item.getId());
        }
        if (detail == null) {
            detail = fetch(item);
            if (detail != null && subscriptionStore != null) {
                subscriptionStore.saveArticle(detail);
            }
        }
        if (detail != null && favoriteStore != null) {
            detail.setFavorite(favoriteStore.isFavorite(detail.getId()));
        }
        return detail;
    }

    private RssNewsDetailInfo fetch(RssChannelItemInfo item) {
        StringBuilder query = new StringBuilder();
        ApiUrls.add(query, "id", item.getId());
        ApiUrls.add(query, "uuid", item.getChnlUuid());
        ApiUrls.add(query, "resourceType", item.getResourceType());
        Bundle args = new Bundle();
        // path inferred: the detail of one channel article
        args.putString(DataLoader.KEY_API_URL, ApiUrls.url("rss-article", query));
        try {
            String content = DataLoader.loadContent(args);
            if (content == null || isCancelled()) {
                return null;
            }
            JSONObject json = new JSONObject(content);
            String article = json.optString("content", json.optString("article", null));
            if (article == null) {
                return null;
            }
            RssNewsDetailInfo detail = new RssNewsDetailInfo();
            detail.setId(item.getId());
            detail.setArticle(article);
            detail.setTitle(json.optString("title", item.getTitle()));
            detail.setAuthor(json.optString("author", item.getAuthor()));
            detail.setSource(json.optString("source", item.getSource()));
            detail.setPubDate(json.optString("pubDate", item.getPubDate()));
            detail.setLink(json.optString("link", item.getLink()));
            detail.setChnlUuid(item.getChnlUuid());
            detail.setResourceType(item.getResourceType());
            return detail;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(RssNewsDetailInfo result) {
        if (callback != null) {
            callback.onPostExecute(result);
        }
    }
}
