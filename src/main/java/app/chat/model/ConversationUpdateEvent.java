package app.chat.model;

/**
 * Asks the conversation lists to reload; the main list then posts the folder caches again.
 */
public class ConversationUpdateEvent {
}
