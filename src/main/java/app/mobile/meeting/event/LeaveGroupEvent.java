package app.mobile.meeting.event;

/**
 * Posted on the EventBus when the user has left a lesson group, so the lesson room refreshes its
 * member count and role view.
 */
public class LeaveGroupEvent {
}
