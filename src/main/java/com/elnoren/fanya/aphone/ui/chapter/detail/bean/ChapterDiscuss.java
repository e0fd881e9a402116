package com.elnoren.fanya.aphone.ui.chapter.detail.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The chapter a course topic discussion belongs to: the chapter id, the course's bbsid (its
 * discussion group) and a JSON extra with the chapter's description.
 */
public class ChapterDiscuss implements Parcelable {

    private String chapterId;
    private String bbsid;
    private String jsonExtra;

    public ChapterDiscuss() {
    }

    protected ChapterDiscuss(Parcel in) {
        chapterId = in.readString();
        bbsid = in.readString();
        jsonExtra = in.readString();
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getBbsid() {
        return bbsid;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public String getJsonExtra() {
        return jsonExtra;
    }

    public void setJsonExtra(String jsonExtra) {
        this.jsonExtra = jsonExtra;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(chapterId);
        dest.writeString(bbsid);
        dest.writeString(jsonExtra);
    }

    public static final Creator<ChapterDiscuss> CREATOR = new Creator<ChapterDiscuss>() {
        @Override
        public ChapterDiscuss createFromParcel(Parcel in) {
            return new ChapterDiscuss(in);
        }

        @Override
        public ChapterDiscuss[] newArray(int size) {
            return new ChapterDiscuss[size];
        }
    };
}
