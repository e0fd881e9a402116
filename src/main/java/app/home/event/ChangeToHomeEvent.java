package app.home.event;

/**
 * EventBus event: the main screen switched back to its home tab.
 */
public class ChangeToHomeEvent {
}
