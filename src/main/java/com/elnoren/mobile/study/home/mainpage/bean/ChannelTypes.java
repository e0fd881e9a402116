package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The channel tree of the recommend service with the sort orders it offers. Parcelable, so a
 * screen can hand it to the channel filter.
 */
public class ChannelTypes implements Parcelable {

    private List<ChannelItem> channels;
    private List<ChannelSortType> sorts;

    public ChannelTypes() {
    }

    protected ChannelTypes(Parcel in) {
        channels = in.createTypedArrayList(ChannelItem.CREATOR);
        sorts = in.createTypedArrayList(ChannelSortType.CREATOR);
    }

    public static final Creator<ChannelTypes> CREATOR = new Creator<ChannelTypes>() {
        @Override
        public ChannelTypes createFromParcel(Parcel in) {
            return new ChannelTypes(in);
        }

        @Override
        public ChannelTypes[] newArray(int size) {
            return new ChannelTypes[size];
        }
    };

    public List<ChannelItem> getChannels() {
        return channels;
    }

    public void setChannels(List<ChannelItem> channels) {
        this.channels = channels;
    }

    public List<ChannelSortType> getSorts() {
        return sorts;
    }

    public void setSorts(List<ChannelSortType> sorts) {
        this.sorts = sorts;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(channels);
        dest.writeTypedList(sorts);
    }
}
