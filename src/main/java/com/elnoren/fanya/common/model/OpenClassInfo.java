package com.elnoren.fanya.common.model;

/**
 * The answer of the is-up-course check for a chat group: present (non-null data) when the group
 * belongs to a course that is open. Callers only test whether it came back.
 */
public class OpenClassInfo {

    private String courseId;
    private String classId;
    private String courseName;

    public String getCourseId() {
        return courseId;
    }

    public String getClassId() {
        return classId;
    }

    public String getCourseName() {
        return courseName;
    }
}
