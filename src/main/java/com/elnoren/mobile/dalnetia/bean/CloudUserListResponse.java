/*
 * Holds a list of unit persons from a cloud response and parcels it so it can be passed between
 * Android components. The list is written with writeTypedList and rebuilt through
 * UnitPerson.CREATOR, so UnitPerson's own writeToParcel sets the layout of each element.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CloudUserListResponse extends CloudBaseResponse implements Parcelable {

    public List<UnitPerson> data;

    public List<UnitPerson> getData() {
        return data;
    }

    public void setData(List<UnitPerson> data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.data);
    }

    public CloudUserListResponse() {
    }

    public CloudUserListResponse(Parcel in) {
        // A list written as null reads back as null, not empty; an empty list reads back as an
        // empty ArrayList.
        this.data = in.createTypedArrayList(UnitPerson.CREATOR);
    }

    public static final Parcelable.Creator<CloudUserListResponse> CREATOR = new Parcelable.Creator<CloudUserListResponse>() {
        @Override
        public CloudUserListResponse createFromParcel(Parcel source) {
            return new CloudUserListResponse(source);
        }

        @Override
        public CloudUserListResponse[] newArray(int size) {
            return new CloudUserListResponse[size];
        }
    };
}
