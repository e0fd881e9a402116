package com.elnoren.fanya.common.model;

/**
 * A member of a class as the student's class page lists it: teacher, assistant or student.
 * type 1 marks a section header row that the list inserts itself.
 */
public class StudentClassMember {

    private String uid;
    private String userId;
    private String name;
    private String img;
    private int type;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
