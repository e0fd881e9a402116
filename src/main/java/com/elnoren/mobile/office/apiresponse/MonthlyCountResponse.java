/*
 * Wraps a MonthlyCountBean as the data of a WiFiBaseResponse and parcels only that bean. Reading
 * data through the getter never yields null.
 */
package com.elnoren.mobile.office.apiresponse;

import android.os.Parcel;

import com.elnoren.mobile.office.bean.MonthlyCountBean;

public class MonthlyCountResponse extends WiFiBaseResponse {
    public MonthlyCountBean data;

    public MonthlyCountResponse(Parcel in) {
        data = in.readParcelable(MonthlyCountBean.class.getClassLoader());
    }

    public static final Creator<MonthlyCountResponse> CREATOR = new Creator<MonthlyCountResponse>() {
        @Override
        public MonthlyCountResponse createFromParcel(Parcel in) {
            return new MonthlyCountResponse(in);
        }

        @Override
        public MonthlyCountResponse[] newArray(int size) {
            return new MonthlyCountResponse[size];
        }
    };

    /**
     * When data is null, a new MonthlyCountBean is created and stored here. Once this getter has
     * run, writeToParcel writes a real bean instead of a null marker.
     */
    public MonthlyCountBean getData() {
        if(data == null){
            data = new MonthlyCountBean();
        }
        return data;
    }

    public void setData(MonthlyCountBean data) {
        this.data = data;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel holds one entry, the data bean, in line with the single read in the
        // constructor.
        dest.writeParcelable(data, flags);

    }
}
