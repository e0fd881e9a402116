package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.DynamicSubject;
import com.elnoren.mobile.group.Group4Newest;
import com.elnoren.mobile.group.Topic4Newest;
import com.elnoren.mobile.note.NoteInfo;

import app.imaging.GsonProvider;

/**
 * One item of the dynamic feed: a note, topic or group entry by its type. It travels in a Parcel
 * as its JSON, so the nested note, topic, group and subject keep their own fields.
 */
public class DynamicDataInfo implements Parcelable {

    public static final Creator<DynamicDataInfo> CREATOR = new Creator<DynamicDataInfo>() {
        @Override
        public DynamicDataInfo createFromParcel(Parcel source) {
            return GsonProvider.getGson().fromJson(source.readString(), DynamicDataInfo.class);
        }

        @Override
        public DynamicDataInfo[] newArray(int size) {
            return new DynamicDataInfo[size];
        }
    };

    private NoteInfo note;
    private Topic4Newest topic;
    private Group4Newest circle;
    private int type;
    private int isRecom;
    private DynamicSubject data;
    private String createId;
    private int recommend;
    private int isActivity;

    public NoteInfo getNote() {
        return note;
    }

    public void setNote(NoteInfo note) {
        this.note = note;
    }

    public void setTopic(Topic4Newest topic) {
        this.topic = topic;
    }

    public void setIsActivity(int isActivity) {
        this.isActivity = isActivity;
    }

    public Topic4Newest getTopic() {
        return topic;
    }

    public Group4Newest getCircle() {
        return circle;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsRecom() {
        return isRecom;
    }

    public DynamicSubject getData() {
        return data;
    }

    public String getCreateId() {
        return createId;
    }

    public int getRecommend() {
        return recommend;
    }

    public int getIsActivity() {
        return isActivity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(GsonProvider.getGson().toJson(this));
    }
}
