package app.chat.model;

/**
 * Posted when an @mention span in a chat message is tapped; it carries nothing about which
 * mention was tapped.
 */
public class AtMentionClickEvent {
}
