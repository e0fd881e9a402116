package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.TopicImage;

/**
 * An image of a note, with the local file time and whether the original is uploaded.
 */
public class NoteImage extends TopicImage {

    private long localFileTime;

    public NoteImage() {
    }

    public long getLocalFileTime() {
        return localFileTime;
    }

    public void setLocalFileTime(long localFileTime) {
        this.localFileTime = localFileTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.localFileTime);
    }

    protected NoteImage(Parcel in) {
        super(in);
        this.localFileTime = in.readLong();
    }

    public static final Creator<NoteImage> CREATOR = new Creator<NoteImage>() {
        @Override
        public NoteImage createFromParcel(Parcel source) {
            return new NoteImage(source);
        }

        @Override
        public NoteImage[] newArray(int size) {
            return new NoteImage[size];
        }
    };
}
