package app.contacts.event;

/**
 * Posted on the EventBus when followed members or their personal groups changed.
 */
public class FriendUpdateEvent {
}
