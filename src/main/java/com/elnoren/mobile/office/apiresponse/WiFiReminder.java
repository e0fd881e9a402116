/*
 * Holds a list of RemindInfo entries and parcels the list as a typed list. An instance starts with
 * an empty list; only the Parcel constructor or setRemindInfoList replaces it.
 */
package com.elnoren.mobile.office.apiresponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.office.bean.RemindInfo;

import java.util.ArrayList;
import java.util.List;

public class WiFiReminder implements Parcelable {
    /**
     * Starts as an empty ArrayList, so a reminder built with the no-argument constructor can be
     * added to and iterated without a null check.
     */
    public List<RemindInfo> remindInfoList = new ArrayList<>();

    public List<RemindInfo> getRemindInfoList() {
        return remindInfoList;
    }

    /**
     * Stores the given list reference itself. Passing null makes the getter return null, and
     * writeToParcel then writes a null list.
     */
    public void setRemindInfoList(List<RemindInfo> remindInfoList) {
        this.remindInfoList = remindInfoList;
    }
    public WiFiReminder(){

    }


    public WiFiReminder(Parcel in) {
        // Replaces the default empty list. If a null list was written, createTypedArrayList
        // returns null and this field becomes null.
        remindInfoList = in.createTypedArrayList(RemindInfo.CREATOR);
    }

    public static final Creator<WiFiReminder> CREATOR = new Creator<WiFiReminder>() {
        @Override
        public WiFiReminder createFromParcel(Parcel in) {
            return new WiFiReminder(in);
        }

        @Override
        public WiFiReminder[] newArray(int size) {
            return new WiFiReminder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A typed list stores each element through its own writeToParcel, and the reading side
        // needs RemindInfo.CREATOR to rebuild it.
        dest.writeTypedList(remindInfoList);
    }
}
