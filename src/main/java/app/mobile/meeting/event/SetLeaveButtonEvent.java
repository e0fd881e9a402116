package app.mobile.meeting.event;

/**
 * Posted on the EventBus when the meeting's leave setting changed, so the lesson room shows or
 * hides its back button.
 */
public class SetLeaveButtonEvent {
}
