package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An attendance WiFi: its name and MAC address (dash separated, as the punch server keeps it).
 * select marks the rows the user ticked in the add-WiFi list.
 */
public class WiFiBean implements Parcelable {

    public static final Creator<WiFiBean> CREATOR = new Creator<WiFiBean>() {
        @Override
        public WiFiBean createFromParcel(Parcel in) {
            return new WiFiBean(in);
        }

        @Override
        public WiFiBean[] newArray(int size) {
            return new WiFiBean[size];
        }
    };

    public String wifiName;
    public String wifiMacAddress;
    public boolean select;

    public WiFiBean() {
    }

    protected WiFiBean(Parcel in) {
        wifiName = in.readString();
        wifiMacAddress = in.readString();
        select = in.readByte() != 0;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getWifiMacAddress() {
        return wifiMacAddress;
    }

    public void setWifiMacAddress(String wifiMacAddress) {
        this.wifiMacAddress = wifiMacAddress;
    }

    /**
     * The MAC address without ':' or '-' separators, in lower case, for comparing addresses
     * written either way; "" when there is none.
     */
    public String getWifiMacAddressString() {
        return wifiMacAddress == null ? "" : wifiMacAddress.replaceAll("[:-]", "").toLowerCase();
    }

    public boolean getSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(wifiName);
        dest.writeString(wifiMacAddress);
        dest.writeByte((byte) (select ? 1 : 0));
    }
}
