package com.elnoren.fanya.aphone.ui.chapter.detail.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.fanya.common.model.Clazz;

/**
 * The class a course screen is opened for, passed between screens in a bundle, with the current
 * user's person id in the class.
 */
public class ClazzParams implements Parcelable {

    private Clazz clazz;
    private String personId;

    public ClazzParams(Clazz clazz) {
        this.clazz = clazz;
    }

    protected ClazzParams(Parcel in) {
        clazz = in.readParcelable(Clazz.class.getClassLoader());
        personId = in.readString();
    }

    public Clazz getClazz() {
        return clazz;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(clazz, flags);
        dest.writeString(personId);
    }

    public static final Creator<ClazzParams> CREATOR = new Creator<ClazzParams>() {
        @Override
        public ClazzParams createFromParcel(Parcel in) {
            return new ClazzParams(in);
        }

        @Override
        public ClazzParams[] newArray(int size) {
            return new ClazzParams[size];
        }
    };
}
