package com.elnoren.mobile.player.course.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One option of a quiz shown during a course video: option letter ("name"), its text
 * ("description") and whether it is a right answer ("isRight").
 */
public class TestOptionItem implements Parcelable {

    public String name;
    public String description;
    public boolean isRight;

    public TestOptionItem() {
    }

    protected TestOptionItem(Parcel in) {
        name = in.readString();
        description = in.readString();
        isRight = in.readByte() != 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isRight() {
        return isRight;
    }

    public void setRight(boolean right) {
        isRight = right;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(description);
        dest.writeByte((byte) (isRight ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TestOptionItem> CREATOR = new Creator<TestOptionItem>() {
        @Override
        public TestOptionItem createFromParcel(Parcel in) {
            return new TestOptionItem(in);
        }

        @Override
        public TestOptionItem[] newArray(int size) {
            return new TestOptionItem[size];
        }
    };
}
