package com.elnoren.mobile.rss;

/**
 * One collection in the offline download queue, with how far its download has come (0 to 100).
 */
public class RssDownloadCollectionsInfo {

    private String siteId;
    private String siteName;
    private String cateId;
    private String logoUrl;
    private int resourceType;
    private int progress;

    public RssDownloadCollectionsInfo(RssCollectionsInfo info) {
        this.siteId = info.getSiteId();
        this.siteName = info.getSiteName();
        this.cateId = info.getCateId();
        this.logoUrl = info.getLogoUrl();
        this.resourceType = info.getResourceType();
    }

    public String getSiteId() {
        return siteId;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getCateId() {
        return cateId;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public int getResourceType() {
        return resourceType;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Queue entries are the same when they are for the same collection.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RssDownloadCollectionsInfo)) {
            return false;
        }
        String other = ((RssDownloadCollectionsInfo) o).siteId;
        return siteId == null ? other == null : siteId.equals(other);
    }

    @Override
    public int hashCode() {
        return siteId == null ? 0 : siteId.hashCode();
    }
}
