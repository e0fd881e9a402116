/*
 * Holds a subject attachment: category, subject and chapter logo, title, description and link, a
 * tab-bar flag, images, a transfer key, a nested SubjectSettings object and a sourcePuid, as
 * public fields with accessors. It moves between Android components as a Parcel. writeToParcel and
 * the Parcel constructor handle seventeen values in one shared order, and the nested settings are
 * written together with their class so the reader can rebuild them. Any field change must be made
 * in both methods at the same position.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.bean.SubjectSettings;

import java.util.List;

public class AttSubject implements Parcelable {
    public String unifiedCateID;
    public int category;
    public String categoryName;
    public String subjectLogo;
    public String subjectTitle;
    public String subjectDescription;
    public String subjectLink;
    public String chapterLogo;
    public String chapterTitle;
    public String chapterDescription;
    public String chapterLink;
    public String tabBarShowFlag;
    public String aid;
    public List<String> imgs;
    public String transferKey;
    /**
     * A nested object that is flattened with writeParcelable, so its own writeToParcel and CREATOR
     * take part in this object's parceling.
     */
    public SubjectSettings settings;
    public String sourcePuid;


    /**
     * Leaves fields at Java defaults, with null settings and 0 for category, for callers that fill
     * them afterwards.
     */
    public AttSubject() {
    }

    public String getAid() {
        return aid;
    }

    public int getCategory() {
        return category;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getChapterDescription() {
        return chapterDescription;
    }

    public String getChapterLink() {
        return chapterLink;
    }

    public String getChapterLogo() {
        return chapterLogo;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public List<String> getImgs() {
        return imgs;
    }

    /**
     * Returns the held settings object itself, so edits made through it affect this subject.
     */
    public SubjectSettings getSettings() {
        return settings;
    }

    public String getSourcePuid() {
        return sourcePuid;
    }

    public String getSubjectDescription() {
        return subjectDescription;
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

    public String getTabBarShowFlag() {
        return tabBarShowFlag;
    }

    public String getTransferKey() {
        return transferKey;
    }

    public String getUnifiedCateID() {
        return unifiedCateID;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setChapterDescription(String chapterDescription) {
        this.chapterDescription = chapterDescription;
    }

    public void setChapterLink(String chapterLink) {
        this.chapterLink = chapterLink;
    }

    public void setChapterLogo(String chapterLogo) {
        this.chapterLogo = chapterLogo;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }


    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public void setSettings(SubjectSettings settings) {
        this.settings = settings;
    }

    public void setSourcePuid(String sourcePuid) {
        this.sourcePuid = sourcePuid;
    }

    public void setSubjectDescription(String subjectDescription) {
        this.subjectDescription = subjectDescription;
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

    public void setTabBarShowFlag(String tabBarShowFlag) {
        this.tabBarShowFlag = tabBarShowFlag;
    }

    public void setTransferKey(String transferKey) {
        this.transferKey = transferKey;
    }

    public void setUnifiedCateID(String unifiedCateID) {
        this.unifiedCateID = unifiedCateID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AttSubject> CREATOR = new Creator<AttSubject>() {
        @Override
        public AttSubject createFromParcel(Parcel in) {
            return new AttSubject(in);
        }

        @Override
        public AttSubject[] newArray(int size) {
            return new AttSubject[size];
        }
    };

    /**
     * The order here (a string, an int, eleven strings, a string list, a string, a parcelable, a
     * string) must mirror the Parcel constructor exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.unifiedCateID);
        dest.writeInt(this.category);
        dest.writeString(this.categoryName);
        dest.writeString(this.subjectLogo);
        dest.writeString(this.subjectTitle);
        dest.writeString(this.subjectDescription);
        dest.writeString(this.subjectLink);
        dest.writeString(this.chapterLogo);
        dest.writeString(this.chapterTitle);
        dest.writeString(this.chapterDescription);
        dest.writeString(this.chapterLink);
        dest.writeString(this.tabBarShowFlag);
        dest.writeString(this.aid);
        dest.writeStringList(this.imgs);
        dest.writeString(this.transferKey);
        // writeParcelable records the object's class name before its data and passes the same
        // flags down. A null settings value is written as null and read back as null.
        dest.writeParcelable(this.settings, flags);
        dest.writeString(this.sourcePuid);
    }

    /**
     * Reads the seventeen values in writeToParcel's order. A mismatch shifts every later field,
     * including the nested settings read.
     */
    public AttSubject(Parcel in) {
        this.unifiedCateID = in.readString();
        this.category = in.readInt();
        this.categoryName = in.readString();
        this.subjectLogo = in.readString();
        this.subjectTitle = in.readString();
        this.subjectDescription = in.readString();
        this.subjectLink = in.readString();
        this.chapterLogo = in.readString();
        this.chapterTitle = in.readString();
        this.chapterDescription = in.readString();
        this.chapterLink = in.readString();
        this.tabBarShowFlag = in.readString();
        this.aid = in.readString();
        this.imgs = in.createStringArrayList();
        this.transferKey = in.readString();
        // Passing SubjectSettings' class loader lets the Parcel resolve the stored class name to
        // the app's own class when recreating the settings.
        this.settings = in.readParcelable(SubjectSettings.class.getClassLoader());
        this.sourcePuid = in.readString();

    }

}
