package com.elnoren.mobile.rss;

/**
 * One article of a channel as the reader shows it: the article's list entry with its HTML text,
 * the category it was opened under, and whether the user keeps it as a favorite.
 */
public class RssNewsDetailInfo extends RssChannelItemInfo {

    private String cataId;
    private String article;
    private boolean favorite;

    public String getCataId() {
        return cataId;
    }

    public void setCataId(String cataId) {
        this.cataId = cataId;
    }

    public String getArticle() {
        return article;
    }

    public void setArticle(String article) {
        this.article = article;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
