package app.main.mobile.live.event;

/**
 * The soft keyboard of the live chat is to be hidden.
 */
public class HideKeyboardEvent {
}
