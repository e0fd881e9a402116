/*
 * Carries one person's late/early row (name, uid, schedule and checked strings, hour and minute
 * amounts and a count) through Parcel. writeToParcel and the Parcel constructor list the same
 * seven fields in the same order: four strings, then two longs, then an int. A new field must go
 * at the same position in both, or every later field is read from the wrong offset.
 * LateEarlyListEntity reads lists of these with this class's CREATOR.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LateEarlyEntity implements Parcelable {

    public static final Creator<LateEarlyEntity> CREATOR = new Creator<LateEarlyEntity>() {
        @Override
        public LateEarlyEntity createFromParcel(Parcel in) {
            return new LateEarlyEntity(in);
        }

        @Override
        public LateEarlyEntity[] newArray(int size) {
            return new LateEarlyEntity[size];
        }
    };

    public String username;
    public String uid;
    public String schedule;
    public String checked;
    /**
     * hours and minutes are stored separately as longs; nothing here folds minutes over 60 into
     * hours or checks either range.
     */
    public long hours;
    public long minutes;
    public int times;

    public String getChecked() {
        return checked;
    }

    public long getHours() {
        return hours;
    }

    public long getMinutes() {
        return minutes;
    }

    public String getSchedule() {
        return schedule;
    }

    public int getTimes() {
        return times;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public void setChecked(String checked) {
        this.checked = checked;
    }

    public void setHours(long hours) {
        this.hours = hours;
    }

    public void setMinutes(long minutes) {
        this.minutes = minutes;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.username);
        dest.writeString(this.uid);
        dest.writeString(this.schedule);
        dest.writeString(this.checked);
        dest.writeLong(this.hours);
        dest.writeLong(this.minutes);
        dest.writeInt(this.times);
    }

    /**
     * Builds an entry to be filled through the setters; the strings stay null and the numbers 0
     * until then.
     */
    public LateEarlyEntity() {
    }

    public LateEarlyEntity(Parcel in) {
        this.username = in.readString();
        this.uid = in.readString();
        this.schedule = in.readString();
        this.checked = in.readString();
        this.hours = in.readLong();
        this.minutes = in.readLong();
        this.times = in.readInt();
    }

}
