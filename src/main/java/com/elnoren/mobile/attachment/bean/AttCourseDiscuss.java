/*
 * Holds group, creator and course identifiers and display strings, and passes them between Android
 * components as a Parcelable. Callers fill an instance through the public fields or setters after
 * the no-argument constructor. CREATOR rebuilds an instance by calling the Parcel constructor,
 * which reads values back in exactly the order writeToParcel wrote them. The parcel carries no
 * field names, so that shared order is the only link between the two methods. Any field that is
 * added, removed or retyped must change in both methods at the same position.
 */
package com.elnoren.mobile.attachment.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AttCourseDiscuss implements Parcelable {
    public String groupId;     //圈子id
    public String bbsId;       //话题id
    public String groupName;   //圈子名
    public List<String> groupLogo;
    public String shareUrl;
    public String creatorId;   //创建者id
    public String creatorLogo;
    public String creatorName;
    public long createTime;
    public String inviteCode;
    /**
     * An object made with the no-argument constructor starts with ctype at 1. The Parcel
     * constructor replaces it with whatever int was written, so this default only applies to
     * objects built directly.
     */
    public int ctype = 1;
    public String introduce;
    public String courseId;
    public String classId;
    public String title;
    public String logo;

    /**
     * The framework uses CREATOR to rebuild instances. createFromParcel delegates to the Parcel
     * constructor, and newArray only allocates an array of the given size whose slots are all
     * null.
     */
    public static final Creator<AttCourseDiscuss> CREATOR = new Creator<AttCourseDiscuss>() {
        @Override
        public AttCourseDiscuss createFromParcel(Parcel in) {
            return new AttCourseDiscuss(in);
        }

        @Override
        public AttCourseDiscuss[] newArray(int size) {
            return new AttCourseDiscuss[size];
        }
    };

    public String getBbsId() {
        return bbsId;
    }

    public String getClassId() {
        return classId;
    }

    public String getCourseId() {
        return courseId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getCreatorLogo() {
        return creatorLogo;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public int getCtype() {
        return ctype;
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * Returns the stored list itself rather than a copy. Changes made through it also change this
     * object and what a later writeToParcel emits.
     */
    public List<String> getGroupLogo() {
        return groupLogo;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public String getLogo() {
        return logo;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setBbsId(String bbsId) {
        this.bbsId = bbsId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setCreatorLogo(String creatorLogo) {
        this.creatorLogo = creatorLogo;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public void setCtype(int ctype) {
        this.ctype = ctype;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupLogo(List<String> groupLogo) {
        this.groupLogo = groupLogo;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public AttCourseDiscuss() {

    }

    /**
     * Reads in the same order as writeToParcel. The logo list, the long createTime and the int
     * ctype each sit at their own positions among the strings. Reading one slot with the wrong
     * type or out of order shifts every later field. A groupLogo that was null when written comes
     * back as null from createStringArrayList, not as an empty list.
     */
    public AttCourseDiscuss(Parcel in) {
        groupId = in.readString();
        bbsId = in.readString();
        groupName = in.readString();
        groupLogo = in.createStringArrayList();
        shareUrl = in.readString();
        creatorId = in.readString();
        creatorLogo = in.readString();
        creatorName = in.readString();
        createTime = in.readLong();
        inviteCode = in.readString();
        ctype = in.readInt();
        introduce = in.readString();
        courseId = in.readString();
        classId = in.readString();
        title = in.readString();
        logo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
        dest.writeString(bbsId);
        dest.writeString(groupName);
        // writeStringList accepts a null list and records it, so the reader can restore null. Each
        // element is written as a string.
        dest.writeStringList(groupLogo);
        dest.writeString(shareUrl);
        dest.writeString(creatorId);
        dest.writeString(creatorLogo);
        dest.writeString(creatorName);
        // createTime must stay a long here and in the reader. Writing it as an int would misalign
        // every field read after it.
        dest.writeLong(createTime);
        dest.writeString(inviteCode);
        dest.writeInt(ctype);
        dest.writeString(introduce);
        dest.writeString(courseId);
        dest.writeString(classId);
        dest.writeString(title);
        dest.writeString(logo);
    }

    /**
     * Returns 0 because none of the fields holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }


}
