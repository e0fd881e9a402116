package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import app.imaging.GsonProvider;

/**
 * One recommendation of the dynamic feed, read by {@link DynamicRecommendTypeAdapter}. type says
 * what it points at: 1 a topic, 4 a note, 5 a group, 100000001/100000006 a subject, 200000001 a
 * person; the matching attachment object is set, the others stay null.
 * <p>
 * In a Parcel the attachment objects travel as JSON, as they come from the server.
 */
public class DynamicRecommend implements Parcelable {

    private int type;
    private int puid;
    private String uname;
    private String title;
    private String content;
    private String relationId;
    private DynamicTopic dynamicTopic;
    private DynamicNote dynamicNote;
    private DynamicGroup dynamicGroup;
    private DynamicSubject dynamicSubject;
    private DynamicPersonInfo dynamicPersonInfo;

    public DynamicRecommend() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPuid() {
        return puid;
    }

    public void setPuid(int puid) {
        this.puid = puid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRelationId() {
        return relationId;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    public DynamicTopic getDynamicTopic() {
        return dynamicTopic;
    }

    public void setDynamicTopic(DynamicTopic dynamicTopic) {
        this.dynamicTopic = dynamicTopic;
    }

    public DynamicNote getDynamicNote() {
        return dynamicNote;
    }

    public void setDynamicNote(DynamicNote dynamicNote) {
        this.dynamicNote = dynamicNote;
    }

    public DynamicGroup getDynamicGroup() {
        return dynamicGroup;
    }

    public void setDynamicGroup(DynamicGroup dynamicGroup) {
        this.dynamicGroup = dynamicGroup;
    }

    public DynamicSubject getDynamicSubject() {
        return dynamicSubject;
    }

    public void setDynamicSubject(DynamicSubject dynamicSubject) {
        this.dynamicSubject = dynamicSubject;
    }

    public DynamicPersonInfo getDynamicPersonInfo() {
        return dynamicPersonInfo;
    }

    public void setDynamicPersonInfo(DynamicPersonInfo dynamicPersonInfo) {
        this.dynamicPersonInfo = dynamicPersonInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Gson gson = GsonProvider.get();
        dest.writeInt(this.type);
        dest.writeInt(this.puid);
        dest.writeString(this.uname);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.relationId);
        dest.writeString(this.dynamicTopic == null ? null : gson.toJson(this.dynamicTopic));
        dest.writeString(this.dynamicNote == null ? null : gson.toJson(this.dynamicNote));
        dest.writeString(this.dynamicGroup == null ? null : gson.toJson(this.dynamicGroup));
        dest.writeString(this.dynamicSubject == null ? null : gson.toJson(this.dynamicSubject));
        dest.writeString(this.dynamicPersonInfo == null ? null : gson.toJson(this.dynamicPersonInfo));
    }

    protected DynamicRecommend(Parcel in) {
        Gson gson = GsonProvider.get();
        this.type = in.readInt();
        this.puid = in.readInt();
        this.uname = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.relationId = in.readString();
        this.dynamicTopic = gson.fromJson(in.readString(), DynamicTopic.class);
        this.dynamicNote = gson.fromJson(in.readString(), DynamicNote.class);
        this.dynamicGroup = gson.fromJson(in.readString(), DynamicGroup.class);
        this.dynamicSubject = gson.fromJson(in.readString(), DynamicSubject.class);
        this.dynamicPersonInfo = gson.fromJson(in.readString(), DynamicPersonInfo.class);
    }

    public static final Creator<DynamicRecommend> CREATOR = new Creator<DynamicRecommend>() {
        @Override
        public DynamicRecommend createFromParcel(Parcel source) {
            return new DynamicRecommend(source);
        }

        @Override
        public DynamicRecommend[] newArray(int size) {
            return new DynamicRecommend[size];
        }
    };
}
