package com.elnoren.videoplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.videoplayer.model.VideoAddress;

/**
 * One video of a play list.
 */
public class VideoItem implements Parcelable {

    private VideoAddress address;
    private String name;
    private String subtitleUrl;
    private String fileName;
    private String puid;
    private String introduction;
    private String id;

    public VideoItem() {
    }

    public VideoAddress getAddress() {
        return address;
    }

    public void setAddress(VideoAddress address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubtitleUrl() {
        return subtitleUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.address);
        dest.writeString(this.name);
        dest.writeString(this.subtitleUrl);
        dest.writeString(this.fileName);
        dest.writeString(this.puid);
        dest.writeString(this.introduction);
        dest.writeString(this.id);
    }

    protected VideoItem(Parcel in) {
        this.address = (VideoAddress) in.readValue(VideoItem.class.getClassLoader());
        this.name = in.readString();
        this.subtitleUrl = in.readString();
        this.fileName = in.readString();
        this.puid = in.readString();
        this.introduction = in.readString();
        this.id = in.readString();
    }

    public static final Creator<VideoItem> CREATOR = new Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel source) {
            return new VideoItem(source);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };
}
