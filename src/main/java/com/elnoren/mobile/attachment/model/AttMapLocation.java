package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Attachment card of a place on the map: name, address, coordinates and a map snapshot.
 */
public class AttMapLocation implements Parcelable {

    private String id;
    private String name;
    private String address;
    private double latitude;
    private double longitude;
    private String iconUrl;

    public AttMapLocation() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.address);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.iconUrl);
    }

    protected AttMapLocation(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.address = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.iconUrl = in.readString();
    }

    public static final Creator<AttMapLocation> CREATOR = new Creator<AttMapLocation>() {
        @Override
        public AttMapLocation createFromParcel(Parcel source) {
            return new AttMapLocation(source);
        }

        @Override
        public AttMapLocation[] newArray(int size) {
            return new AttMapLocation[size];
        }
    };
}
