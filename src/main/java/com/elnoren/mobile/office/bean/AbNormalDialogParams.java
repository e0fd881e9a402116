/*
 * Holds what an abnormal-punch dialog shows: flags for a late punch, an abnormal punch, a Wi-Fi
 * punch anomaly and whether the remark is viewed, plus location, Wi-Fi name, clock time, remark
 * and picture strings. Instances come from the no-arg constructor plus setters, from the two-flag
 * constructor, or from a Parcel via CREATOR. writeToParcel and the Parcel constructor share one
 * field order.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AbNormalDialogParams implements Parcelable {
    public boolean laterPunch;
    public boolean abnormalPunch;
    public boolean wifiPunch;//是否wifi打卡异常
    public boolean viewRemark;
    public String location;
    public String wifiName;
    public String clockTime;
    public String remark;
    public String picture;

    public AbNormalDialogParams() {
    }

    public String getClockTime() {
        return clockTime;
    }

    public String getLocation() {
        return location;
    }

    public String getPicture() {
        return picture;
    }

    public String getRemark() {
        return remark;
    }

    public String getWifiName() {
        return wifiName;
    }

    public boolean isAbnormalPunch() {
        return abnormalPunch;
    }

    public boolean isLaterPunch() {
        return laterPunch;
    }

    public boolean isViewRemark() {
        return viewRemark;
    }

    public boolean isWifiPunch() {
        return wifiPunch;
    }

    public void setAbnormalPunch(boolean abnormalPunch) {
        this.abnormalPunch = abnormalPunch;
    }

    public void setClockTime(String clockTime) {
        this.clockTime = clockTime;
    }

    public void setLaterPunch(boolean laterPunch) {
        this.laterPunch = laterPunch;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setViewRemark(boolean viewRemark) {
        this.viewRemark = viewRemark;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public void setWifiPunch(boolean wifiPunch) {
        this.wifiPunch = wifiPunch;
    }

    public static final Creator<AbNormalDialogParams> CREATOR = new Creator<AbNormalDialogParams>() {
        @Override
        public AbNormalDialogParams createFromParcel(Parcel in) {
            return new AbNormalDialogParams(in);
        }

        @Override
        public AbNormalDialogParams[] newArray(int size) {
            return new AbNormalDialogParams[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is wifiName, clockTime, location, the abnormal, later and viewRemark
        // flags, remark, picture, then the wifiPunch flag. This does not follow the field
        // declarations, and the Parcel constructor reads in exactly this order. Booleans go out as
        // one byte each, 1 or 0.
        dest.writeString(wifiName);
        dest.writeString(clockTime);
        dest.writeString(location);
        dest.writeByte((byte) (abnormalPunch ? 1 : 0));
        dest.writeByte((byte) (laterPunch ? 1 : 0));
        dest.writeByte((byte) (viewRemark ? 1 : 0));
        dest.writeString(remark);
        dest.writeString(picture);
        dest.writeByte((byte) (wifiPunch ? 1 : 0));
    }

    /**
     * Sets only the late and abnormal flags. wifiPunch and viewRemark stay false, and every string
     * stays null until a setter assigns it.
     */
    public AbNormalDialogParams(boolean laterPunch, boolean abnormalPunch) {
        this.laterPunch = laterPunch;
        this.abnormalPunch = abnormalPunch;
    }

    /**
     * A non-zero byte reads as true. wifiPunch is read last because it was written last, so any
     * new field must sit at the same position on both sides.
     */
    public AbNormalDialogParams(Parcel in) {
        wifiName = in.readString();
        clockTime = in.readString();
        location = in.readString();
        abnormalPunch = in.readByte() != 0;
        laterPunch = in.readByte() != 0;
        viewRemark = in.readByte() != 0;
        remark = in.readString();
        picture = in.readString();
        wifiPunch = in.readByte() != 0;
    }
}
