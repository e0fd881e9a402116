package com.elnoren.mobile.fanya;

/**
 * One row of the course team list: a section header (type 17922 teachers, 17923 assistants,
 * marked empty when the section has no one) or a person row (type 17925) holding its teacher.
 */
public class CourseManageItem {

    private int type;
    private boolean empty;
    private CourseTeacher courseTeacher;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    public CourseTeacher getCourseTeacher() {
        return courseTeacher;
    }

    public void setCourseTeacher(CourseTeacher courseTeacher) {
        this.courseTeacher = courseTeacher;
    }
}
