package app.chat.model;

/**
 * Posted when the courses associated with a course chat changed.
 */
public class CourseAssociateEvent {
}
