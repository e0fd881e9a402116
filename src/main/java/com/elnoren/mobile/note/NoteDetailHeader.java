package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A header row of a note's detail list. It carries the note it belongs to and a number that picks
 * the header kind: 0 the detail header, 2 the special header, any other number the other header.
 */
public class NoteDetailHeader implements Parcelable {

    private NoteInfo mNote;
    private int number;

    public NoteDetailHeader(NoteInfo note, int number) {
        this.mNote = note;
        this.number = number;
    }

    public NoteInfo getmNote() {
        return mNote;
    }

    public void setmNote(NoteInfo mNote) {
        this.mNote = mNote;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.mNote, flags);
        dest.writeInt(this.number);
    }

    protected NoteDetailHeader(Parcel in) {
        this.mNote = in.readParcelable(NoteInfo.class.getClassLoader());
        this.number = in.readInt();
    }

    public static final Creator<NoteDetailHeader> CREATOR = new Creator<NoteDetailHeader>() {
        @Override
        public NoteDetailHeader createFromParcel(Parcel source) {
            return new NoteDetailHeader(source);
        }

        @Override
        public NoteDetailHeader[] newArray(int size) {
            return new NoteDetailHeader[size];
        }
    };
}
