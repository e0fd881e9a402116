/*
 * Wraps a DailyUnPunchedPersonListBean as the data of a WiFiBaseResponse. It parcels only that
 * bean and overrides the success accessors to use the inherited field directly.
 */
package com.elnoren.mobile.office.apiresponse;

import android.os.Parcel;

import com.elnoren.mobile.office.bean.DailyListBean;
import com.elnoren.mobile.office.bean.DailyUnPunchedPersonListBean;

public class DailyUnPunchedResponse extends WiFiBaseResponse {
    public DailyUnPunchedPersonListBean data;

    public DailyUnPunchedResponse(Parcel in) {
        data = in.readParcelable(DailyListBean.class.getClassLoader());
    }

    public static final Creator<DailyUnPunchedResponse> CREATOR = new Creator<DailyUnPunchedResponse>() {
        @Override
        public DailyUnPunchedResponse createFromParcel(Parcel in) {
            return new DailyUnPunchedResponse(in);
        }

        @Override
        public DailyUnPunchedResponse[] newArray(int size) {
            return new DailyUnPunchedResponse[size];
        }
    };

    /**
     * Creates and stores an empty DailyUnPunchedPersonListBean when data is null. Every call after
     * that returns the same instance until setData replaces it.
     */
    public DailyUnPunchedPersonListBean getData() {
        if (data == null) {
            data = new DailyUnPunchedPersonListBean();
        }
        return data;
    }

    public void setData(DailyUnPunchedPersonListBean data) {
        this.data = data;
    }
    @Override
    public boolean isSuccess() {
        // Reads the inherited field directly. The constructor and writeToParcel leave it out, so
        // it keeps whatever value the instance already had.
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
        // Writes data alone, so the layout the constructor reads is a single parcelable entry.
        dest.writeParcelable(data, flags);

    }
}
