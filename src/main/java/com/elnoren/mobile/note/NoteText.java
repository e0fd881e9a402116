package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A run of plain text between the images of a note's content.
 */
public class NoteText implements Parcelable {

    private String text;

    public NoteText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
    }

    protected NoteText(Parcel in) {
        this.text = in.readString();
    }

    public static final Creator<NoteText> CREATOR = new Creator<NoteText>() {
        @Override
        public NoteText createFromParcel(Parcel source) {
            return new NoteText(source);
        }

        @Override
        public NoteText[] newArray(int size) {
            return new NoteText[size];
        }
    };
}
