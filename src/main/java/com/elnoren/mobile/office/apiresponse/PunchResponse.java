/*
 * Wraps a PunchBean as the data of a WiFiBaseResponse. It parcels only that bean and overrides the
 * message accessors to read and write the inherited msg field directly.
 */
package com.elnoren.mobile.office.apiresponse;

import android.os.Parcel;

import com.elnoren.mobile.office.bean.PunchBean;

public class PunchResponse extends WiFiBaseResponse {

    public PunchBean data;
    public PunchResponse(Parcel in) {
         data = in.readParcelable(PunchBean.class.getClassLoader());
    }

    public static final Creator<PunchResponse> CREATOR = new Creator<PunchResponse>() {
        @Override
        public PunchResponse createFromParcel(Parcel in) {
            return new PunchResponse(in);
        }

        @Override
        public PunchResponse[] newArray(int size) {
            return new PunchResponse[size];
        }
    };

    /**
     * Returns data with no empty default, so a response without a PunchBean yields null here.
     */
    public PunchBean getData() {
        return data;
    }

    public void setData(PunchBean data) {
        this.data = data;
    }
    @Override
    public String getMsg() {
        // msg is not in the parcel written below, so an unparcelled instance does not get its
        // message from the Parcel.
        return msg;
    }

    @Override
    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The single written entry matches the single read in the constructor.
        dest.writeParcelable(data, flags);
    }

}
