package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 应用所属单位的配置（AppInfo 的 wfwUnitConfig），JSON 名 wfwfid 与 wfwUnitName。
 */
public class WfwUnitConfig implements Parcelable {

    public String wfwfid;
    public String wfwUnitName;

    public WfwUnitConfig() {
    }

    public WfwUnitConfig(Parcel in) {
        wfwfid = in.readString();
        wfwUnitName = in.readString();
    }

    public String getWfwfid() {
        return wfwfid;
    }

    public void setWfwfid(String wfwfid) {
        this.wfwfid = wfwfid;
    }

    public String getWfwUnitName() {
        return wfwUnitName;
    }

    public void setWfwUnitName(String wfwUnitName) {
        this.wfwUnitName = wfwUnitName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(wfwfid);
        dest.writeString(wfwUnitName);
    }

    public static final Creator<WfwUnitConfig> CREATOR = new Creator<WfwUnitConfig>() {
        @Override
        public WfwUnitConfig createFromParcel(Parcel source) {
            return new WfwUnitConfig(source);
        }

        @Override
        public WfwUnitConfig[] newArray(int size) {
            return new WfwUnitConfig[size];
        }
    };
}
