/*
 * Wraps a WiFiListBean as the data of a WiFiBaseResponse and parcels only that bean. It also has a
 * no-argument constructor, so an instance can be built empty and filled later.
 */
package com.elnoren.mobile.office.apiresponse;

import android.os.Parcel;

import com.elnoren.mobile.office.bean.WiFiListBean;

public class WiFiListBeanResponse extends WiFiBaseResponse {

    public WiFiListBean data;

    /**
     * Leaves data null. The first getData call then supplies an empty WiFiListBean.
     */
    public WiFiListBeanResponse() {
    }

    public WiFiListBeanResponse(Parcel in) {
        data = in.readParcelable(WiFiListBean.class.getClassLoader());
    }

    public static final Creator<WiFiListBeanResponse> CREATOR = new Creator<WiFiListBeanResponse>() {
        @Override
        public WiFiListBeanResponse createFromParcel(Parcel in) {
            return new WiFiListBeanResponse(in);
        }

        @Override
        public WiFiListBeanResponse[] newArray(int size) {
            return new WiFiListBeanResponse[size];
        }
    };

    /**
     * Creates and stores an empty WiFiListBean when data is null, so callers never get null and
     * all later calls share that instance.
     */
    public WiFiListBean getData() {
        if (data == null) {
            data = new WiFiListBean();
        }

        return data;
    }

    public void setData(WiFiListBean data) {
        this.data = data;
    }

    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only data; the inherited success value is not part of the parcel.
        dest.writeParcelable(data, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
