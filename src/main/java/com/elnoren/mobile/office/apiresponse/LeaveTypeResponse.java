/*
 * Wraps a LeavePageBean as the data of a WiFiBaseResponse and parcels only that bean. The getter
 * supplies an empty bean when none is present.
 */
package com.elnoren.mobile.office.apiresponse;

import android.os.Parcel;

import com.elnoren.mobile.office.bean.LeavePageBean;

public class LeaveTypeResponse extends WiFiBaseResponse {

    public LeavePageBean data;

    public LeaveTypeResponse(Parcel in) {
        data = in.readParcelable(LeavePageBean.class.getClassLoader());
    }

    public static final Creator<LeaveTypeResponse> CREATOR = new Creator<LeaveTypeResponse>() {
        @Override
        public LeaveTypeResponse createFromParcel(Parcel in) {
            return new LeaveTypeResponse(in);
        }

        @Override
        public LeaveTypeResponse[] newArray(int size) {
            return new LeaveTypeResponse[size];
        }
    };

    /**
     * Creates a LeavePageBean when data is null and stores it, so repeated calls and a later
     * writeToParcel all use the same instance.
     */
    public LeavePageBean getData() {
        if (data == null) {
            data = new LeavePageBean();
        }
        return data;
    }

    public void setData(LeavePageBean data) {
        this.data = data;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only data is written, matching the one readParcelable in the constructor.
        dest.writeParcelable(data, flags);
    }

}
