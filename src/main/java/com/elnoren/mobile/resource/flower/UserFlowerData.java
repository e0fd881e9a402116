package com.elnoren.mobile.resource.flower;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The flower (activity) counts the server reports for one user: page views, subscriptions, notes
 * and topics, reading time and subscriptions to the user's specials.
 */
public class UserFlowerData implements Parcelable {

    private int pv;
    private int subCount;
    private int readDuration;
    private int note_topic_count;
    private int mySpecialsSubCount;
    private int noteCount;
    private int folowCount;
    private int mySpecialCount;
    private int circleCount;

    public UserFlowerData() {
    }

    public int getMySpecialCount() {
        return mySpecialCount;
    }

    public void setMySpecialCount(int mySpecialCount) {
        this.mySpecialCount = mySpecialCount;
    }

    public int getCircleCount() {
        return circleCount;
    }

    public void setCircleCount(int circleCount) {
        this.circleCount = circleCount;
    }

    public int getPv() {
        return pv;
    }

    public void setPv(int pv) {
        this.pv = pv;
    }

    public int getSubCount() {
        return subCount;
    }

    public void setSubCount(int subCount) {
        this.subCount = subCount;
    }

    public int getReadDuration() {
        return readDuration;
    }

    public void setReadDuration(int readDuration) {
        this.readDuration = readDuration;
    }

    public int getNote_topic_count() {
        return note_topic_count;
    }

    public void setNote_topic_count(int note_topic_count) {
        this.note_topic_count = note_topic_count;
    }

    public int getMySpecialsSubCount() {
        return mySpecialsSubCount;
    }

    public void setMySpecialsSubCount(int mySpecialsSubCount) {
        this.mySpecialsSubCount = mySpecialsSubCount;
    }

    public int getNoteCount() {
        return noteCount;
    }

    public void setNoteCount(int noteCount) {
        this.noteCount = noteCount;
    }

    public int getFolowCount() {
        return folowCount;
    }

    public void setFolowCount(int folowCount) {
        this.folowCount = folowCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.pv);
        dest.writeInt(this.subCount);
        dest.writeInt(this.readDuration);
        dest.writeInt(this.note_topic_count);
        dest.writeInt(this.mySpecialsSubCount);
        dest.writeInt(this.noteCount);
        dest.writeInt(this.folowCount);
        dest.writeInt(this.mySpecialCount);
        dest.writeInt(this.circleCount);
    }

    protected UserFlowerData(Parcel in) {
        this.pv = in.readInt();
        this.subCount = in.readInt();
        this.readDuration = in.readInt();
        this.note_topic_count = in.readInt();
        this.mySpecialsSubCount = in.readInt();
        this.noteCount = in.readInt();
        this.folowCount = in.readInt();
        this.mySpecialCount = in.readInt();
        this.circleCount = in.readInt();
    }

    public static final Creator<UserFlowerData> CREATOR = new Creator<UserFlowerData>() {
        @Override
        public UserFlowerData createFromParcel(Parcel source) {
            return new UserFlowerData(source);
        }

        @Override
        public UserFlowerData[] newArray(int size) {
            return new UserFlowerData[size];
        }
    };
}
