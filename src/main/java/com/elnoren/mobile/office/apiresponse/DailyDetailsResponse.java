/*
 * Wraps a DailyListBean as the data of a WiFiBaseResponse. It parcels only that bean and exposes
 * the inherited success flag through overrides that read and write the field directly.
 */
package com.elnoren.mobile.office.apiresponse;

import android.os.Parcel;

import com.elnoren.mobile.office.bean.DailyListBean;

public class DailyDetailsResponse extends  WiFiBaseResponse {
    public DailyListBean data;

    public DailyDetailsResponse(Parcel in) {
        data = in.readParcelable(DailyListBean.class.getClassLoader());
    }

    public static final Creator<DailyDetailsResponse> CREATOR = new Creator<DailyDetailsResponse>() {
        @Override
        public DailyDetailsResponse createFromParcel(Parcel in) {
            return new DailyDetailsResponse(in);
        }

        @Override
        public DailyDetailsResponse[] newArray(int size) {
            return new DailyDetailsResponse[size];
        }
    };

    /**
     * If data is null, an empty DailyListBean is created and stored, so callers can read it
     * without a null check.
     */
    public DailyListBean getData() {
        if (data == null) {
            data = new DailyListBean();
        }
        return data;
    }

    public void setData(DailyListBean data) {
        this.data = data;
    }

    /**
     * Returns the inherited success field as it is. The field is not part of the parcel written
     * below, so unparcelling does not restore it.
     */
    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only data goes into the parcel; success and any other inherited state stay out of it.
        dest.writeParcelable(data, flags);

    }
}
