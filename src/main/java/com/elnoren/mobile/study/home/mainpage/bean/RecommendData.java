package com.elnoren.mobile.study.home.mainpage.bean;

import com.elnoren.mobile.resource.Resource;

import java.util.List;

/**
 * One item of the recommend feed. A RESOURCE item carries a resource (NOTE, CHAPTER...); a CLOUMN
 * item (the server's spelling) carries a column of ColumnData of the given column type.
 */
public class RecommendData {

    public static final int PRAISE_NO = 0;
    public static final int PRAISE_YES = 1;

    private int id;
    private String statId;
    private String dataType;
    private String resourceType;
    private String columnType;
    private String title;
    private String readtime;
    private String moreLink;
    private String sourceUrl;
    private long creatorPuid;
    private int scholarStyle;
    private int isPraise;
    private int praiseCount;
    private Other other;
    private Resource resource;
    private List<ColumnData> data;
    // 曝光开始时间，只在本地使用
    private transient long timeTag;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStatId() {
        return statId;
    }

    public void setStatId(String statId) {
        this.statId = statId;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getColumnType() {
        return columnType;
    }

    public void setColumnType(String columnType) {
        this.columnType = columnType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getReadtime() {
        return readtime;
    }

    public void setReadtime(String readtime) {
        this.readtime = readtime;
    }

    public String getMoreLink() {
        return moreLink;
    }

    public void setMoreLink(String moreLink) {
        this.moreLink = moreLink;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public long getCreatorPuid() {
        return creatorPuid;
    }

    public void setCreatorPuid(long creatorPuid) {
        this.creatorPuid = creatorPuid;
    }

    public int getScholarStyle() {
        return scholarStyle;
    }

    public void setScholarStyle(int scholarStyle) {
        this.scholarStyle = scholarStyle;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public Other getOther() {
        return other;
    }

    public void setOther(Other other) {
        this.other = other;
    }

    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public List<ColumnData> getData() {
        return data;
    }

    public void setData(List<ColumnData> data) {
        this.data = data;
    }

    public long getTimeTag() {
        return timeTag;
    }

    public void setTimeTag(long timeTag) {
        this.timeTag = timeTag;
    }

    /**
     * The other party of a scholar-style item, whose page opens by its avatar URL.
     */
    public static class Other {

        private String avatarUrl;

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }
    }
}
