package app.contacts.event;

/**
 * Posted on the EventBus when the follow state of a person changed, so lists redraw their follow
 * buttons.
 */
public class FollowStatusEvent {
}
