package app.chat.model;

/**
 * Posted when the name of the course courseId changed.
 */
public class UpdateCourseInfoEvent {
    public String courseId;
    public String courseName;

    public UpdateCourseInfoEvent(String courseId, String courseName) {
        this.courseId = courseId;
        this.courseName = courseName;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }
}
