package com.elnoren.mobile.fanya;

/**
 * One entry of teamTeacherList / teamAssistantList in the getTeacher answer.
 */
public class CourseTeacher {

    private String personId;
    private String userId;
    private String userName;

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }
}
