/*
 * Carries an on/off value, a type and a display name for one configuration item, and flattens them
 * to and from Parcels in the order open, showName, type. readFromParcel refills an existing
 * instance, while CREATOR builds a new one through the Parcel constructor. Both read in the same
 * order that writeToParcel writes.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 群配置Bean
 */

public class CommModuleSetupBean implements Parcelable {
    public int open;           //打开关闭
    public int type;           //项目配置
    public String showName;    //显示名称

    public int getOpen() {
        return open;
    }

    public String getShowName() {
        return showName;
    }

    public int getType() {
        return type;
    }

    /**
     * Refills this object in place rather than creating one, so it suits a reply Parcel read into
     * an instance the caller already holds; the read order must match writeToParcel.
     */
    public void readFromParcel(Parcel reply) {
        open = reply.readInt();
        showName = reply.readString();
        type = reply.readInt();
    }

    public void setOpen(int open) {
        this.open = open;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(open);
        dest.writeString(showName);
        dest.writeInt(type);
    }

    public static final Parcelable.Creator<CommModuleSetupBean> CREATOR = new Parcelable.Creator<CommModuleSetupBean>() {
        public CommModuleSetupBean createFromParcel(Parcel in) {
            return new CommModuleSetupBean(in);
        }

        public CommModuleSetupBean[] newArray(int size) {
            return new CommModuleSetupBean[size];
        }
    };

    public CommModuleSetupBean(){};

    /**
     * Same order as readFromParcel; the two must change together with writeToParcel.
     */
    public CommModuleSetupBean(Parcel in){
        this.open = in.readInt();
        this.showName = in.readString();
        this.type = in.readInt();
    }
}
