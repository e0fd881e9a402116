package com.elnoren.mobile.rss;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.IResourceInfo;

/**
 * A subscribed channel (newspaper, video, audio ...) of the resource center.
 */
public class RssChannelInfo implements IResourceInfo, Parcelable {

    private String uuid;
    private String imgUrl;
    private String channel;
    private String logoUrl;
    private int resourceType;
    private int addState;
    private String jsonStr;
    private String videoOwner;
    private String cataId;
    private int episode;
    private String cataName;
    private String appurl;
    private int sorder;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public int getAddState() {
        return addState;
    }

    public void setAddState(int addState) {
        this.addState = addState;
    }

    public String getJsonStr() {
        return jsonStr;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }

    public String getVideoOwner() {
        return videoOwner;
    }

    public void setVideoOwner(String videoOwner) {
        this.videoOwner = videoOwner;
    }

    public String getCataId() {
        return cataId;
    }

    public void setCataId(String cataId) {
        this.cataId = cataId;
    }

    public int getEpisode() {
        return episode;
    }

    public void setEpisode(int episode) {
        this.episode = episode;
    }

    public String getCataName() {
        return cataName;
    }

    public void setCataName(String cataName) {
        this.cataName = cataName;
    }

    public String getAppurl() {
        return appurl;
    }

    public void setAppurl(String appurl) {
        this.appurl = appurl;
    }

    public int getSorder() {
        return sorder;
    }

    public void setSorder(int sorder) {
        this.sorder = sorder;
    }

    public RssChannelInfo() {
    }

    @Override
    public int myResourceType() {
        return resourceType;
    }

    @Override
    public String mySiteId() {
        return uuid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(imgUrl);
        dest.writeString(channel);
        dest.writeString(logoUrl);
        dest.writeInt(resourceType);
        dest.writeInt(addState);
        dest.writeString(jsonStr);
        dest.writeString(videoOwner);
        dest.writeString(cataId);
        dest.writeInt(episode);
        dest.writeString(cataName);
        dest.writeString(appurl);
        dest.writeInt(sorder);
    }

    protected RssChannelInfo(Parcel in) {
        uuid = in.readString();
        imgUrl = in.readString();
        channel = in.readString();
        logoUrl = in.readString();
        resourceType = in.readInt();
        addState = in.readInt();
        jsonStr = in.readString();
        videoOwner = in.readString();
        cataId = in.readString();
        episode = in.readInt();
        cataName = in.readString();
        appurl = in.readString();
        sorder = in.readInt();
    }

    public static final Creator<RssChannelInfo> CREATOR = new Creator<RssChannelInfo>() {
        @Override
        public RssChannelInfo createFromParcel(Parcel source) {
            return new RssChannelInfo(source);
        }

        @Override
        public RssChannelInfo[] newArray(int size) {
            return new RssChannelInfo[size];
        }
    };
}
