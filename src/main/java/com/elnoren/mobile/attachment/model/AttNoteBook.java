package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Attachment card of a notebook. openedState: 0 private, 1 public, 2 friends, 3 chosen people.
 */
public class AttNoteBook implements Parcelable {

    private String cid;
    private String name;
    private String introduce;
    private int openedState;
    private int top;
    private boolean showIcon;

    public AttNoteBook() {
    }

    public String getCid() {
        return cid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntroduce() {
        return introduce;
    }

    public int getOpenedState() {
        return openedState;
    }

    public void setOpenedState(int openedState) {
        this.openedState = openedState;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public boolean isShowIcon() {
        return showIcon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cid);
        dest.writeString(this.name);
        dest.writeString(this.introduce);
        dest.writeInt(this.openedState);
        dest.writeInt(this.top);
        dest.writeByte(this.showIcon ? (byte) 1 : (byte) 0);
    }

    protected AttNoteBook(Parcel in) {
        this.cid = in.readString();
        this.name = in.readString();
        this.introduce = in.readString();
        this.openedState = in.readInt();
        this.top = in.readInt();
        this.showIcon = in.readByte() != 0;
    }

    public static final Creator<AttNoteBook> CREATOR = new Creator<AttNoteBook>() {
        @Override
        public AttNoteBook createFromParcel(Parcel source) {
            return new AttNoteBook(source);
        }

        @Override
        public AttNoteBook[] newArray(int size) {
            return new AttNoteBook[size];
        }
    };
}
