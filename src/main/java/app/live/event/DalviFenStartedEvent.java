package app.live.event;

/**
 * Posted on the EventBus once the voice live stream has started pushing.
 */
public class DalviFenStartedEvent {
}
