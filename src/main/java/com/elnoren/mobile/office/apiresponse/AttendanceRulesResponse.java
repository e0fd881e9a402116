/*
 * Wraps an AttendanceRulesBean as the data payload of a WiFiBaseResponse and parcels just that one
 * object.
 */
package com.elnoren.mobile.office.apiresponse;

import android.os.Parcel;

public class AttendanceRulesResponse extends WiFiBaseResponse{
    public AttendanceRulesBean data;

    public AttendanceRulesResponse(Parcel in) {
        data = in.readParcelable(AttendanceRulesBean.class.getClassLoader());
    }

    public static final Creator<AttendanceRulesResponse> CREATOR = new Creator<AttendanceRulesResponse>() {
        @Override
        public AttendanceRulesResponse createFromParcel(Parcel in) {
            return new AttendanceRulesResponse(in);
        }

        @Override
        public AttendanceRulesResponse[] newArray(int size) {
            return new AttendanceRulesResponse[size];
        }
    };

    /**
     * Returns the field as it is, with no fallback. Callers get null if nothing was parcelled or
     * set.
     */
    public AttendanceRulesBean getData() {
        return data;
    }

    public void setData(AttendanceRulesBean data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only data, matching the single read in the constructor. A null data is written as
        // a null marker and reads back as null.
        dest.writeParcelable(data, flags);
    }
}
