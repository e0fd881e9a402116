package app.launch.tab;

/**
 * Posted when the current main tab's icon is tapped twice; the visible group list moves on to the
 * next group with unread content.
 */
public class DoubleClickEvent {
}
