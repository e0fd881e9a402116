package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The attendance WiFi list of a department, the payload of WiFiListBeanResponse.
 */
public class WiFiListBean implements Parcelable {

    public static final Creator<WiFiListBean> CREATOR = new Creator<WiFiListBean>() {
        @Override
        public WiFiListBean createFromParcel(Parcel in) {
            return new WiFiListBean(in);
        }

        @Override
        public WiFiListBean[] newArray(int size) {
            return new WiFiListBean[size];
        }
    };

    public List<WiFiBean> wifiList = new ArrayList<>();

    public WiFiListBean() {
    }

    protected WiFiListBean(Parcel in) {
        wifiList = in.createTypedArrayList(WiFiBean.CREATOR);
    }

    public List<WiFiBean> getWifiList() {
        return wifiList;
    }

    public void setWifiList(List<WiFiBean> wifiList) {
        this.wifiList = wifiList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(wifiList);
    }
}
