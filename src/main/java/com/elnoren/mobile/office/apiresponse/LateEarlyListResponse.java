/*
 * Wraps a LateEarlyListEntity as the data of a WiFiBaseResponse and parcels only that entity.
 */
package com.elnoren.mobile.office.apiresponse;

import android.os.Parcel;

import com.elnoren.mobile.office.bean.LateEarlyListEntity;

public class LateEarlyListResponse extends WiFiBaseResponse{
    public LateEarlyListEntity data;



    public LateEarlyListResponse(Parcel in) {
        data = in.readParcelable(LateEarlyListEntity.class.getClassLoader());
    }

    public static final Creator<LateEarlyListResponse> CREATOR = new Creator<LateEarlyListResponse>() {
        @Override
        public LateEarlyListResponse createFromParcel(Parcel in) {
            return new LateEarlyListResponse(in);
        }

        @Override
        public LateEarlyListResponse[] newArray(int size) {
            return new LateEarlyListResponse[size];
        }
    };

    /**
     * Unlike most of the other responses here, this getter gives no empty default, so a missing
     * payload comes back as null.
     */
    public LateEarlyListEntity getData() {
        return data;
    }

    public void setData(LateEarlyListEntity data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the single parcelable that the constructor reads. A null entity goes in as a null
        // marker and comes back as null.
        dest.writeParcelable(data, flags);
    }

}
