/*
 * Wraps a PunchRecordListBean as the data of a WiFiBaseResponse. It parcels only that bean and
 * overrides the success accessors to use the inherited field directly.
 */
package com.elnoren.mobile.office.apiresponse;

import android.os.Parcel;

import com.elnoren.mobile.office.bean.PunchRecordListBean;

public class PunchRecordResponse extends WiFiBaseResponse {

    public PunchRecordListBean data;

    public PunchRecordResponse(Parcel in) {
        data= in.readParcelable(PunchRecordListBean.class.getClassLoader());
    }

    public static final Creator<PunchRecordResponse> CREATOR = new Creator<PunchRecordResponse>() {
        @Override
        public PunchRecordResponse createFromParcel(Parcel in) {
            return new PunchRecordResponse(in);
        }

        @Override
        public PunchRecordResponse[] newArray(int size) {
            return new PunchRecordResponse[size];
        }
    };

    /**
     * Replaces a null data with a new, empty PunchRecordListBean and keeps it, so callers can work
     * with the list holder without a null check.
     */
    public PunchRecordListBean getData() {
        if(data == null){
            data = new PunchRecordListBean();
        }
        return data;
    }

    public void setData(PunchRecordListBean data) {
        this.data = data;
    }

    @Override
    public boolean isSuccess() {
        // Returns the inherited field as it is. It is not written by writeToParcel, so an instance
        // built from a Parcel does not get it back from there.
        return success;
    }

    @Override
    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes data alone, so the constructor's single readParcelable consumes the whole
        // payload.
        dest.writeParcelable(data, flags);

    }

    @Override
    public int describeContents() {
        return 0;
    }

}
