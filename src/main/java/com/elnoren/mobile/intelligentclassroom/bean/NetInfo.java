/*
 * Pairs an IP string with a network name and parcels them in the order ip, netname; ScanInfo uses
 * CREATOR to rebuild lists of these.
 */
package com.elnoren.mobile.intelligentclassroom.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NetInfo implements Parcelable {
    public String ip;

    public String netname;

    public String getIp() {
        return ip;
    }

    public String getNetname() {
        return netname;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ip);
        dest.writeString(netname);
    }


    public static final Creator<NetInfo> CREATOR = new Creator<NetInfo>() {
        @Override
        public NetInfo createFromParcel(Parcel source) {
            return new NetInfo(source);
        }

        @Override
        public NetInfo[] newArray(int size) {
            return new NetInfo[size];
        }
    };

    public NetInfo() {

    }

    /**
     * Reads ip then netname, matching writeToParcel. Both are strings, so swapping the order would
     * silently exchange the two values instead of failing.
     */
    public NetInfo(Parcel parcel) {
        ip = parcel.readString();
        netname = parcel.readString();
    }
}
