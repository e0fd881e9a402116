package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A student of a class as the teacher's class management lists it: ids, name, login name,
 * avatar (img) and home page (url), role (3 and 4 teaching roles), type (1 header row), whether
 * the student leads a group, and integral / addScore points.
 */
public class ClassManageStudent implements Parcelable {

    private String uid;
    private String personId;
    private String name;
    private String loginName;
    private String img;
    private String url;
    private int role;
    private int type;
    private boolean groupLeader;
    private int integral;
    private int addScore;

    public ClassManageStudent() {
    }

    protected ClassManageStudent(Parcel in) {
        uid = in.readString();
        personId = in.readString();
        name = in.readString();
        loginName = in.readString();
        img = in.readString();
        url = in.readString();
        role = in.readInt();
        type = in.readInt();
        groupLeader = in.readByte() != 0;
        integral = in.readInt();
        addScore = in.readInt();
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isGroupLeader() {
        return groupLeader;
    }

    public void setGroupLeader(boolean groupLeader) {
        this.groupLeader = groupLeader;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public int getAddScore() {
        return addScore;
    }

    public void setAddScore(int addScore) {
        this.addScore = addScore;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(personId);
        dest.writeString(name);
        dest.writeString(loginName);
        dest.writeString(img);
        dest.writeString(url);
        dest.writeInt(role);
        dest.writeInt(type);
        dest.writeByte((byte) (groupLeader ? 1 : 0));
        dest.writeInt(integral);
        dest.writeInt(addScore);
    }

    public static final Creator<ClassManageStudent> CREATOR = new Creator<ClassManageStudent>() {
        @Override
        public ClassManageStudent createFromParcel(Parcel in) {
            return new ClassManageStudent(in);
        }

        @Override
        public ClassManageStudent[] newArray(int size) {
            return new ClassManageStudent[size];
        }
    };
}
