/*
 * Wraps a list of subscription statuses from a cloud response and parcels it as a typed list, so
 * SubscribeStatus writes and rebuilds each element itself. Only the list crosses the Parcel, and
 * CREATOR calls the Parcel constructor that reads it.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SubscribeStatusResponse extends CloudBaseResponse implements Parcelable {

    public List<SubscribeStatus> data;

    public SubscribeStatusResponse(Parcel in) {
        // A null list written by writeTypedList comes back as null; an empty one comes back as an
        // empty ArrayList.
        data = in.createTypedArrayList(SubscribeStatus.CREATOR);
    }

    public static final Creator<SubscribeStatusResponse> CREATOR = new Creator<SubscribeStatusResponse>() {
        @Override
        public SubscribeStatusResponse createFromParcel(Parcel in) {
            return new SubscribeStatusResponse(in);
        }

        @Override
        public SubscribeStatusResponse[] newArray(int size) {
            return new SubscribeStatusResponse[size];
        }
    };

    public List<SubscribeStatus> getData() {
        return data;
    }

    public void setData(List<SubscribeStatus> data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(data);
    }
}
