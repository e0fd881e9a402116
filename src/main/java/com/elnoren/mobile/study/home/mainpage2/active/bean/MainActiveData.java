/*
 * Pairs a list Resource with a display state so the adapter can show extra per-item status. The
 * view model sets state to 1 for a course the user has joined and 0 otherwise. Items built from a
 * Resource start at 0. Parceling writes the resource first, then the state.
 */
package com.elnoren.mobile.study.home.mainpage2.active.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.resource.Resource;

public class MainActiveData implements Parcelable {
    public Resource resource;
    /**
     * 0 or 1 as set by the view model's updateJoinState; left at 0 for non-course items.
     */
    public int state;

    public MainActiveData(Resource resource) {
        this.resource = resource;
    }

    public Resource getResource() {
        return resource;
    }

    public int getState() {
        return state;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.resource, flags);
        dest.writeInt(this.state);
    }

    public MainActiveData(Parcel in) {
        // Uses Resource's class loader so the nested parcelable can be recreated on the reading
        // side.
        this.resource = in.readParcelable(Resource.class.getClassLoader());
        this.state = in.readInt();
    }

    public static final Creator<MainActiveData> CREATOR = new Creator<MainActiveData>() {
        @Override
        public MainActiveData createFromParcel(Parcel source) {
            return new MainActiveData(source);
        }

        @Override
        public MainActiveData[] newArray(int size) {
            return new MainActiveData[size];
        }
    };
}
