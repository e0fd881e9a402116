/*
 * Holds one course object in a public field, set at construction and returned by getCourse.
 */
package app.chat.model;

import com.elnoren.mobile.attachment.model.AttChatCourse;

public class AttChatCourseHolder {
    public AttChatCourse course;

    public AttChatCourseHolder(AttChatCourse course) {
        this.course = course;
    }

    public AttChatCourse getCourse() {
        return course;
    }
}
