package app.assistant.event;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;

/**
 * Sticky event with the course (and the class, when one is open) a course screen has loaded, for
 * the fragments of that screen.
 */
public class CourseEvent {

    private final Course course;
    private final Clazz clazz;

    public CourseEvent(Course course) {
        this(course, null);
    }

    public CourseEvent(Course course, Clazz clazz) {
        this.course = course;
        this.clazz = clazz;
    }

    public Course getCourse() {
        return course;
    }

    public Clazz getClazz() {
        return clazz;
    }
}
