package app.chat.model;

/**
 * Posted when the messages tab icon is tapped twice; the visible conversation list scrolls to the next unread row.
 */
public class MessageIconDoubleClickEvent {
}
