package com.elnoren.mobile.rss;

/**
 * 订阅的一个站点（报纸、频道、视频专辑、电台）。siteId is the site's uuid/dxid; readOffline 1 marks a
 * site whose content is kept for offline reading.
 */
public class RssCollectionsInfo {

    public String cateId;
    public String cateName;
    public String siteId;
    public String siteName;
    public int resourceType;
    public String logoUrl;
    public String cover;
    public String abstracts;
    public int audioEpisode;
    public String owner;
    public String unitId;
    public int readOffline;

    public String getCateId() {
        return cateId;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getAbstracts() {
        return abstracts;
    }

    public void setAbstracts(String abstracts) {
        this.abstracts = abstracts;
    }

    public int getAudioEpisode() {
        return audioEpisode;
    }

    public void setAudioEpisode(int audioEpisode) {
        this.audioEpisode = audioEpisode;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public int getReadOffline() {
        return readOffline;
    }

    public void setReadOffline(int readOffline) {
        this.readOffline = readOffline;
    }
}
