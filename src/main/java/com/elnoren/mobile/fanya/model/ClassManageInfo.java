package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A class as the teacher manages it: name, number of students, invite code and its QR image,
 * switches (enableInvitecode, review, isretire, addStudentBycouseSet, alertClazzDetail,
 * groupPower; 1 on) and its student groups.
 */
public class ClassManageInfo implements Parcelable {

    private String clazzName;
    private int studentCount;
    private String clsInviteCode;
    private String clsInviteCodeImg;
    private int enableInvitecode;
    private int review;
    private int isretire;
    private int addStudentBycouseSet;
    private int alertClazzDetail;
    private int groupPower;
    private List<ClassManageGroup> group;

    public ClassManageInfo() {
    }

    protected ClassManageInfo(Parcel in) {
        clazzName = in.readString();
        studentCount = in.readInt();
        clsInviteCode = in.readString();
        clsInviteCodeImg = in.readString();
        enableInvitecode = in.readInt();
        review = in.readInt();
        isretire = in.readInt();
        addStudentBycouseSet = in.readInt();
        alertClazzDetail = in.readInt();
        groupPower = in.readInt();
        group = in.createTypedArrayList(ClassManageGroup.CREATOR);
    }

    public String getClazzName() {
        return clazzName;
    }

    public void setClazzName(String clazzName) {
        this.clazzName = clazzName;
    }

    public int getStudentCount() {
        return studentCount;
    }

    public void setStudentCount(int studentCount) {
        this.studentCount = studentCount;
    }

    public String getClsInviteCode() {
        return clsInviteCode;
    }

    public void setClsInviteCode(String clsInviteCode) {
        this.clsInviteCode = clsInviteCode;
    }

    public String getClsInviteCodeImg() {
        return clsInviteCodeImg;
    }

    public void setClsInviteCodeImg(String clsInviteCodeImg) {
        this.clsInviteCodeImg = clsInviteCodeImg;
    }

    public int getEnableInvitecode() {
        return enableInvitecode;
    }

    public void setEnableInvitecode(int enableInvitecode) {
        this.enableInvitecode = enableInvitecode;
    }

    public int getReview() {
        return review;
    }

    public void setReview(int review) {
        this.review = review;
    }

    public int getIsretire() {
        return isretire;
    }

    public void setIsretire(int isretire) {
        this.isretire = isretire;
    }

    public int getAddStudentBycouseSet() {
        return addStudentBycouseSet;
    }

    public void setAddStudentBycouseSet(int addStudentBycouseSet) {
        this.addStudentBycouseSet = addStudentBycouseSet;
    }

    public int getAlertClazzDetail() {
        return alertClazzDetail;
    }

    public void setAlertClazzDetail(int alertClazzDetail) {
        this.alertClazzDetail = alertClazzDetail;
    }

    public int getGroupPower() {
        return groupPower;
    }

    public void setGroupPower(int groupPower) {
        this.groupPower = groupPower;
    }

    public List<ClassManageGroup> getGroup() {
        return group;
    }

    public void setGroup(List<ClassManageGroup> group) {
        this.group = group;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clazzName);
        dest.writeInt(studentCount);
        dest.writeString(clsInviteCode);
        dest.writeString(clsInviteCodeImg);
        dest.writeInt(enableInvitecode);
        dest.writeInt(review);
        dest.writeInt(isretire);
        dest.writeInt(addStudentBycouseSet);
        dest.writeInt(alertClazzDetail);
        dest.writeInt(groupPower);
        dest.writeTypedList(group);
    }

    public static final Creator<ClassManageInfo> CREATOR = new Creator<ClassManageInfo>() {
        @Override
        public ClassManageInfo createFromParcel(Parcel in) {
            return new ClassManageInfo(in);
        }

        @Override
        public ClassManageInfo[] newArray(int size) {
            return new ClassManageInfo[size];
        }
    };
}
