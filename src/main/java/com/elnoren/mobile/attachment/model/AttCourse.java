package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.bean.ForwardSetting;

/**
 * Attachment card of a course chapter (knowledge): the chapter, its card and the course it belongs to.
 */
public class AttCourse implements Parcelable {

    private String knowledgeId;
    private String knowledgeLabel;
    private String knowledgeLogo;
    private String knowledgeUrl;
    private String knowledgeContent;
    private String courseName;
    private String cardId;
    private ForwardSetting forwardCourse;

    public AttCourse() {
    }

    public String getKnowledgeId() {
        return knowledgeId;
    }

    public void setKnowledgeId(String knowledgeId) {
        this.knowledgeId = knowledgeId;
    }

    public String getKnowledgeLabel() {
        return knowledgeLabel;
    }

    public void setKnowledgeLabel(String knowledgeLabel) {
        this.knowledgeLabel = knowledgeLabel;
    }

    public String getKnowledgeLogo() {
        return knowledgeLogo;
    }

    public void setKnowledgeLogo(String knowledgeLogo) {
        this.knowledgeLogo = knowledgeLogo;
    }

    public String getKnowledgeUrl() {
        return knowledgeUrl;
    }

    public void setKnowledgeUrl(String knowledgeUrl) {
        this.knowledgeUrl = knowledgeUrl;
    }

    public String getKnowledgeContent() {
        return knowledgeContent;
    }

    public void setKnowledgeContent(String knowledgeContent) {
        this.knowledgeContent = knowledgeContent;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public ForwardSetting getforwardCourse() {
        return forwardCourse;
    }

    public void setforwardCourse(ForwardSetting forwardCourse) {
        this.forwardCourse = forwardCourse;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.knowledgeId);
        dest.writeString(this.knowledgeLabel);
        dest.writeString(this.knowledgeLogo);
        dest.writeString(this.knowledgeUrl);
        dest.writeString(this.knowledgeContent);
        dest.writeString(this.courseName);
        dest.writeString(this.cardId);
        dest.writeParcelable(this.forwardCourse, flags);
    }

    protected AttCourse(Parcel in) {
        this.knowledgeId = in.readString();
        this.knowledgeLabel = in.readString();
        this.knowledgeLogo = in.readString();
        this.knowledgeUrl = in.readString();
        this.knowledgeContent = in.readString();
        this.courseName = in.readString();
        this.cardId = in.readString();
        this.forwardCourse = in.readParcelable(ForwardSetting.class.getClassLoader());
    }

    public static final Creator<AttCourse> CREATOR = new Creator<AttCourse>() {
        @Override
        public AttCourse createFromParcel(Parcel source) {
            return new AttCourse(source);
        }

        @Override
        public AttCourse[] newArray(int size) {
            return new AttCourse[size];
        }
    };
}
