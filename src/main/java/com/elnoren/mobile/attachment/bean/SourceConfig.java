/*
 * Holds a set of descriptors such as cataid, magname, author, year, issue, page and level, plus
 * one int pageType, and ships them between Android components as a Parcelable. SubjectSettings
 * embeds it as a nested Parcelable. Values such as year and page are kept as strings, so no number
 * parsing happens here and the text passes through unchanged. writeToParcel and the Parcel
 * constructor walk the fields in declaration order, and that order is the wire format. Adding,
 * removing or reordering a field requires the same edit in both methods.
 */
package com.elnoren.mobile.attachment.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SourceConfig implements Parcelable {

    public String cataid;
    public String magname;
    public String author;
    public String year;
    public String issue;
    public String page;
    public String level;
    public String aidEncKey;
    /**
     * This is the only int field. A new object holds 0 until it is set, and the value takes an int
     * slot in the parcel between aidEncKey and sourceDetail.
     */
    public int pageType;
    public String sourceDetail;
    public String id;
    public String chapterId;
    public String subjectLogo;
    public String subjectTitle;
    public String subjectLink;
    public String teacherfactor;

    /**
     * createFromParcel delegates to the Parcel constructor. SubjectSettings reaches it when
     * reading its nested sourceConfig.
     */
    public static final Creator<SourceConfig> CREATOR = new Creator<SourceConfig>() {
        @Override
        public SourceConfig createFromParcel(Parcel in) {
            return new SourceConfig(in);
        }

        @Override
        public SourceConfig[] newArray(int size) {
            return new SourceConfig[size];
        }
    };

    public String getAidEncKey() {
        return aidEncKey;
    }

    public String getAuthor() {
        return author;
    }

    public String getCataid() {
        return cataid;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getId() {
        return id;
    }

    public String getIssue() {
        return issue;
    }

    public String getLevel() {
        return level;
    }

    public String getMagname() {
        return magname;
    }

    public String getPage() {
        return page;
    }

    public int getPageType() {
        return pageType;
    }

    public String getSourceDetail() {
        return sourceDetail;
    }

    public String getSubjectLink() {
        return subjectLink;
    }

    public String getSubjectLogo() {
        return subjectLogo;
    }

    public String getSubjectTitle() {
        return subjectTitle;
    }

    public String getTeacherfactor() {
        return teacherfactor;
    }

    public String getYear() {
        return year;
    }

    public void setAidEncKey(String aidEncKey) {
        this.aidEncKey = aidEncKey;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setMagname(String magname) {
        this.magname = magname;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public void setSourceDetail(String sourceDetail) {
        this.sourceDetail = sourceDetail;
    }

    public void setSubjectLink(String subjectLink) {
        this.subjectLink = subjectLink;
    }

    public void setSubjectLogo(String subjectLogo) {
        this.subjectLogo = subjectLogo;
    }

    public void setSubjectTitle(String subjectTitle) {
        this.subjectTitle = subjectTitle;
    }

    public void setTeacherfactor(String teacherfactor) {
        this.teacherfactor = teacherfactor;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public SourceConfig() {

    }

    /**
     * readString returns null for a string that was written as null, so unset fields survive a
     * round trip as null rather than as empty text.
     */
    public SourceConfig(Parcel in) {
        cataid = in.readString();
        magname = in.readString();
        author = in.readString();
        year = in.readString();
        issue = in.readString();
        page = in.readString();
        level = in.readString();
        aidEncKey = in.readString();
        pageType = in.readInt();
        sourceDetail = in.readString();
        id = in.readString();
        chapterId = in.readString();
        subjectLogo = in.readString();
        subjectTitle = in.readString();
        subjectLink = in.readString();
        teacherfactor = in.readString();
    }

    /**
     * flags goes unused because every field is a string or an int and there is no nested
     * Parcelable to pass it on to.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cataid);
        dest.writeString(magname);
        dest.writeString(author);
        dest.writeString(year);
        dest.writeString(issue);
        dest.writeString(page);
        dest.writeString(level);
        dest.writeString(aidEncKey);
        dest.writeInt(pageType);
        dest.writeString(sourceDetail);
        dest.writeString(id);
        dest.writeString(chapterId);
        dest.writeString(subjectLogo);
        dest.writeString(subjectTitle);
        dest.writeString(subjectLink);
        dest.writeString(teacherfactor);
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
