/*
 * Wraps a list of TeacherBean so the whole list can pass through a Parcel as one object.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TeacherPerson implements Parcelable {
    public List<TeacherBean> data;



    public TeacherPerson(Parcel in) {
        // Rebuilds the list with TeacherBean.CREATOR. writeTypedList writes -1 for a null list and
        // this read then returns null, so null survives the round trip rather than becoming empty.
        data = in.createTypedArrayList(TeacherBean.CREATOR);
    }



    public List<TeacherBean> getData() {
        return data;
    }

    public void setData(List<TeacherBean> data) {
        this.data = data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TeacherPerson> CREATOR = new Creator<TeacherPerson>() {
        @Override
        public TeacherPerson createFromParcel(Parcel in) {
            return new TeacherPerson(in);
        }

        @Override
        public TeacherPerson[] newArray(int size) {
            return new TeacherPerson[size];
        }
    };
}
