package app.course.agora.events;

/**
 * Posted on the EventBus when the lesson meeting has ended, so the open lesson pages close.
 */
public class MeetingEndEvent {
}
