package com.elnoren.mobile.live;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 直播拉流地址
 * The addresses a live is watched from, given in its params as "pullUrl".
 */
public class PullLinks implements Parcelable {
    public static final Creator<PullLinks> CREATOR = new Creator<PullLinks>() {
        public PullLinks createFromParcel(Parcel parcel) {
            return new PullLinks(parcel);
        }

        public PullLinks[] newArray(int i) {
            return new PullLinks[i];
        }
    };
    public String originalPullUrl;
    public String rtmpPullUrl;

    public PullLinks() {
    }

    public PullLinks(Parcel parcel) {
        this.originalPullUrl = parcel.readString();
        this.rtmpPullUrl = parcel.readString();
    }

    public String getOriginalPullUrl() {
        return this.originalPullUrl;
    }

    public void setOriginalPullUrl(String originalPullUrl) {
        this.originalPullUrl = originalPullUrl;
    }

    public String getRtmpPullUrl() {
        return this.rtmpPullUrl;
    }

    public void setRtmpPullUrl(String rtmpPullUrl) {
        this.rtmpPullUrl = rtmpPullUrl;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.originalPullUrl);
        parcel.writeString(this.rtmpPullUrl);
    }
}
