package app.mobile.main.home.event;

/**
 * Posted on the EventBus when a page sends the user back to the main tab screen.
 */
public class ReturnToMainEvent {
}
