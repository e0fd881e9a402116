/*
 * Wraps a CountBean as the data of a WiFiBaseResponse and parcels only that bean. The getter fills
 * in an empty bean on first access if none is present.
 */
package com.elnoren.mobile.office.apiresponse;

import android.os.Parcel;

import com.elnoren.mobile.office.bean.CountBean;

public class DailyCountResponse extends WiFiBaseResponse{

    public CountBean data;

    public DailyCountResponse(Parcel in) {
        data = in.readParcelable(CountBean.class.getClassLoader());
    }

    public static final Creator<DailyCountResponse> CREATOR = new Creator<DailyCountResponse>() {
        @Override
        public DailyCountResponse createFromParcel(Parcel in) {
            return new DailyCountResponse(in);
        }

        @Override
        public DailyCountResponse[] newArray(int size) {
            return new DailyCountResponse[size];
        }
    };

    /**
     * A null data, from setData(null) or from a parcel that held null, is replaced here by a new
     * CountBean and kept for later calls.
     */
    public CountBean getData() {
        if(data == null){
            data = new CountBean();
        }
        return data;
    }

    public void setData(CountBean data) {
        this.data = data;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The written layout is just the one parcelable that the constructor reads back.
        dest.writeParcelable(data, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
