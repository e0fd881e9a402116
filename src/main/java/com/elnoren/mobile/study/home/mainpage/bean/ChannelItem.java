package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A channel (tab) of the recommend page: its id, its name and, for a sub channel, the id of the
 * channel it belongs to. Id -100 stands for "all" of the parent channel.
 */
public class ChannelItem implements Parcelable {

    private int id;
    private String channel;
    private int parentId;

    public ChannelItem() {
    }

    public ChannelItem(int id, String channel) {
        this.id = id;
        this.channel = channel;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.channel);
        dest.writeInt(this.parentId);
    }

    protected ChannelItem(Parcel in) {
        this.id = in.readInt();
        this.channel = in.readString();
        this.parentId = in.readInt();
    }

    public static final Creator<ChannelItem> CREATOR = new Creator<ChannelItem>() {
        @Override
        public ChannelItem createFromParcel(Parcel source) {
            return new ChannelItem(source);
        }

        @Override
        public ChannelItem[] newArray(int size) {
            return new ChannelItem[size];
        }
    };
}
