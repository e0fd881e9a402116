package com.elnoren.mobile.rss;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One article of a channel: its id, title, author and source, when it was published, the channel
 * (chnlUuid) it belongs to and its cover.
 */
public class RssChannelItemInfo implements Parcelable {

    private String id;
    private String title;
    private String author;
    private String source;
    private String sourceUrl;
    private String pubDate;
    private String chnlUuid;
    private int version;
    private int resourceType;
    private String link;
    private String iphCover;

    public RssChannelItemInfo() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getChnlUuid() {
        return chnlUuid;
    }

    public void setChnlUuid(String chnlUuid) {
        this.chnlUuid = chnlUuid;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getIphCover() {
        return iphCover;
    }

    public void setIphCover(String iphCover) {
        this.iphCover = iphCover;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(source);
        dest.writeString(sourceUrl);
        dest.writeString(pubDate);
        dest.writeString(chnlUuid);
        dest.writeInt(version);
        dest.writeInt(resourceType);
        dest.writeString(link);
        dest.writeString(iphCover);
    }

    protected RssChannelItemInfo(Parcel in) {
        id = in.readString();
        title = in.readString();
        author = in.readString();
        source = in.readString();
        sourceUrl = in.readString();
        pubDate = in.readString();
        chnlUuid = in.readString();
        version = in.readInt();
        resourceType = in.readInt();
        link = in.readString();
        iphCover = in.readString();
    }

    public static final Creator<RssChannelItemInfo> CREATOR = new Creator<RssChannelItemInfo>() {
        @Override
        public RssChannelItemInfo createFromParcel(Parcel source) {
            return new RssChannelItemInfo(source);
        }

        @Override
        public RssChannelItemInfo[] newArray(int size) {
            return new RssChannelItemInfo[size];
        }
    };
}
