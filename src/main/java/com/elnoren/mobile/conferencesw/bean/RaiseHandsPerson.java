/*
 * Records one participant who raised a hand: their id, their name and the time of raising,
 * parcelable for passing between components. Identity rests on handPuid alone, so collections
 * treat repeated raises by the same person as one entry.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class RaiseHandsPerson implements Parcelable {

    /**
     * 举手人uid
     */
    public String handPuid;
    /**
     * 举手人姓名
     */
    public String handName;
    /**
     * 举手时间
     */
    public long raiseHandsTime;

    public String getHandPuid() {
        return handPuid;
    }

    public void setHandPuid(String handPuid) {
        this.handPuid = handPuid;
    }

    public String getHandName() {
        return handName;
    }

    public void setHandName(String handName) {
        this.handName = handName;
    }

    public long getRaiseHandsTime() {
        return raiseHandsTime;
    }

    public void setRaiseHandsTime(long raiseHandsTime) {
        this.raiseHandsTime = raiseHandsTime;
    }

    public RaiseHandsPerson(String handPuid, String handName, long raiseHandsTime) {
        this.handPuid = handPuid;
        this.handName = handName;
        this.raiseHandsTime = raiseHandsTime;
    }

    public RaiseHandsPerson() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields go out as string, string, long, and the Parcel constructor must read them back in
        // this order.
        dest.writeString(this.handPuid);
        dest.writeString(this.handName);
        dest.writeLong(this.raiseHandsTime);
    }

    public RaiseHandsPerson(Parcel in) {
        this.handPuid = in.readString();
        this.handName = in.readString();
        this.raiseHandsTime = in.readLong();
    }

    public static final Parcelable.Creator<RaiseHandsPerson> CREATOR = new Parcelable.Creator<RaiseHandsPerson>() {
        @Override
        public RaiseHandsPerson createFromParcel(Parcel source) {
            return new RaiseHandsPerson(source);
        }

        @Override
        public RaiseHandsPerson[] newArray(int size) {
            return new RaiseHandsPerson[size];
        }
    };

    /**
     * Compares only handPuid: ("a","Ann",100) equals ("a","Ann",200), so contains or a set add
     * finds the earlier raise. Two null ids also count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || RaiseHandsPerson.class != o.getClass()) return false;
        RaiseHandsPerson that = (RaiseHandsPerson) o;
        return Objects.equals(handPuid, that.handPuid);
    }

    /**
     * Hashes the same single field that equals uses, so equal objects land in the same hash
     * bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hash(handPuid);
    }
}
