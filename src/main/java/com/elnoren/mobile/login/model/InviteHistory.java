/*
 * Records an invite code with the time it was created, as a Parcelable. Equality looks only at the
 * code, so two records with the same code are equal even if their times differ.
 */
package com.elnoren.mobile.login.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class InviteHistory implements Parcelable {
    public String code;
    public long time;

    /**
     * The timestamp is taken from the clock when the object is built, in milliseconds since the
     * epoch.
     */
    public InviteHistory(String id) {
        this.code = id;
        this.time = System.currentTimeMillis();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null) {
            return false;
        }
        // Uses an exact class check rather than instanceof, so a subclass instance is never equal
        // to an InviteHistory.
        if (InviteHistory.class != obj.getClass()) {
            return false;
        }
        InviteHistory otherObj = (InviteHistory) obj;
        // time is left out, so records with the same code count as duplicates. Objects.equals
        // treats two null codes as equal.
        return Objects.equals(code, otherObj.code);
    }

    public String getCode() {
        return code;
    }

    public long getTime() {
        return time;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, code then time, must match the read order in the Parcel constructor.
        dest.writeString(this.code);
        dest.writeLong(this.time);
    }

    public InviteHistory(Parcel in) {
        this.code = in.readString();
        this.time = in.readLong();
    }

    public static final Parcelable.Creator<InviteHistory> CREATOR = new Parcelable.Creator<InviteHistory>() {
        @Override
        public InviteHistory createFromParcel(Parcel source) {
            return new InviteHistory(source);
        }

        @Override
        public InviteHistory[] newArray(int size) {
            return new InviteHistory[size];
        }
    };
}
