/*
 * Holds whether two users follow each other, plus an isCare flag, as a Parcelable model with
 * getters and setters. writeToParcel and the Parcel constructor must handle the three flags in the
 * same order.
 */
package com.elnoren.mobile.login.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 是否相互关注
 */
public class AttentionState implements Parcelable {
    public boolean isFollower = false;//他是否关注我
    public boolean isFollowed = false;//我是否关注他
    /**
     * Has no initializer, so it starts false like the other two flags.
     */
    public boolean isCare;


    public boolean isCare() {
        return isCare;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    public boolean isFollower() {
        return isFollower;
    }

    public void setCare(boolean care) {
        isCare = care;
    }

    public void setFollowed(boolean followed) {
        isFollowed = followed;
    }

    public void setFollower(boolean follower) {
        isFollower = follower;
    }

    public AttentionState() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag is written as one byte, 1 or 0, in the order isFollower, isFollowed, isCare.
        // The Parcel constructor reads them back in that order, so the two lists must change
        // together.
        dest.writeByte((byte) (this.isFollower ? 1 : 0));
        dest.writeByte((byte) (this.isFollowed ? 1 : 0));
        dest.writeByte((byte) (this.isCare ? 1 : 0));
    }

    public AttentionState(Parcel in) {
        // Any non-zero byte counts as true.
        this.isFollower = in.readByte() != 0;
        this.isFollowed = in.readByte() != 0;
        this.isCare = in.readByte() != 0;
    }

    public static final Creator<AttentionState> CREATOR = new Creator<AttentionState>() {
        @Override
        public AttentionState createFromParcel(Parcel source) {
            return new AttentionState(source);
        }

        @Override
        public AttentionState[] newArray(int size) {
            return new AttentionState[size];
        }
    };
}
