package app.main.mobile.live.event;

/**
 * The live window is being closed.
 */
public class CloseLiveEvent {
}
