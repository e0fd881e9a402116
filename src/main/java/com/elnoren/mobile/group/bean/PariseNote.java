package com.elnoren.mobile.group.bean;

import android.os.Parcel;

import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.note.Note;

import java.util.List;

/**
 * Praised note as shown in a praise entry: the note itself plus its author and image data.
 */
public class PariseNote extends Note {
    public String creatorName;
    public List<TopicImage> imgData;

    public PariseNote() {
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public List<TopicImage> getImgData() {
        return imgData;
    }

    public void setImgData(List<TopicImage> imgData) {
        this.imgData = imgData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.creatorName);
        dest.writeTypedList(this.imgData);
    }

    protected PariseNote(Parcel in) {
        super(in);
        this.creatorName = in.readString();
        this.imgData = in.createTypedArrayList(TopicImage.CREATOR);
    }

    public static final Creator<PariseNote> CREATOR = new Creator<PariseNote>() {
        @Override
        public PariseNote createFromParcel(Parcel source) {
            return new PariseNote(source);
        }

        @Override
        public PariseNote[] newArray(int size) {
            return new PariseNote[size];
        }
    };
}
