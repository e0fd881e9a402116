package app.course.agora.events;

/**
 * Posted on the EventBus when the members of the lesson room or the pinned member change.
 */
public class UserStatusChangedEvent {
}
